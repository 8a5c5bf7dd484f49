/*
 * Dispatches each choice from a row's popup menu in the element list. Recompose, clear, delete and
 * blank-element choices only open a Yes/No AlertDialog naming the row's section. The dialog
 * listeners receive this object and reach the row through holder.adapter and holder.position.
 * Play, play-from-here and edit first stop the single-row preview task and the full-song sound
 * task, then start a new PlaybackTask or open a phrase picker. Move, add and save act at once on
 * adapter.elements or the shared MainActivity.song, and refreshSong runs after each list change.
 * Every handled branch returns true and swallows exceptions.
 */
package com.minevan.songengineer;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import java.util.Iterator;

class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Supplies the adapter and the row position the menu was opened for; that position is fixed
     * when the popup is built and does not follow later reordering.
     */
    final PopupMenuOpenListener holder;
    /**
     * Kept so the play branch can read the current title of menu item 1.
     */
    final PopupMenu popup;

    PopupMenuItemClickListener(PopupMenuOpenListener popupMenuOpenListener, PopupMenu popupMenu) {
        holder = popupMenuOpenListener;
        popup = popupMenu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // The confirmation branches share one shape. The message is a string resource plus the
        // row's section name, setCancelable(false) means only Yes or No closes the dialog, and the
        // Yes listener does the work. If building the dialog throws, for example for a position
        // outside elements, the exception is swallowed and no dialog appears.
        if (id == R.id.compose) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttor) + " " + holder.adapter.elements.get(holder.position).section + "?\n" + holder.adapter.activity.resources.getString(R.string.harmonychordswillbec)).setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new RecomposeElementListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new ReplaceCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.composebass) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttorbass) + " " + holder.adapter.elements.get(holder.position).section + "?\n" + holder.adapter.activity.resources.getString(R.string.harmonychordswontbe)).setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new RecomposeBassListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new DismissPopupDialogListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.composelead) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttorlead) + " " + holder.adapter.elements.get(holder.position).section + "?\n" + holder.adapter.activity.resources.getString(R.string.harmonychordswontbe)).setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new RecomposeLeadListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new RecomposeLeadCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.composeguitar) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttorguitar) + " " + holder.adapter.elements.get(holder.position).section + "?\n" + holder.adapter.activity.resources.getString(R.string.harmonychordswontbe)).setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new ComposeGuitarConfirmListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new UndoCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.composepiano) {
            try {
                // The piano prompt appends a third string directly after the second, with no
                // separator between them.
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttorpiano) + " " + holder.adapter.elements.get(holder.position).section + "?\n" + holder.adapter.activity.resources.getString(R.string.harmonychordswontbe) + holder.adapter.activity.resources.getString(R.string.justrhythmwillbereco)).setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new RecomposePianoListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new RecomposePianoCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.composedrums) {
            try {
                // The drums prompt, like the clear prompts below, has only the question line.
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttordrums) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new RecomposeElementDrumsListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new DismissPopupDialogListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.composeinstruments) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttorall) + " " + holder.adapter.elements.get(holder.position).section + "?\n" + holder.adapter.activity.resources.getString(R.string.harmonychordswontbe)).setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new ComposeConfirmListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new DismissEditDialogListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.clearlead) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttoclead) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new ClearLeadListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new ClearLeadCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.clearbass) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttocbass) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new ClearBassListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new ClearBassCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.clearguitar) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttocguitar) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new ClearGuitarListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new ClearGuitarCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.clearpiano) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttocpiano) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new ClearPianoListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new ClearPianoCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.cleardrums) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttocdrums) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new ClearDrumsListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new ClearDrumsCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.clearall) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttocall) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new ClearAllInstrumentsListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new CancelDialogListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.playelement) {
            try {
                // Every playback branch needs a composed song; without one it shows the same
                // no-song toast.
                if (MainActivity.song != null) {
                    // PopupMenuOpenListener renames item 1 to stopLabel while this row is
                    // previewing. Any title other than the literal "Play element" therefore takes
                    // this stop path.
                    if (!popup.getMenu().getItem(1).getTitle().equals("Play element")) {
                        // There is no inner try here: a null previewTask jumps to the outer catch,
                        // which still returns true.
                        holder.adapter.previewTask.cancel(true);
                        holder.adapter.previewTask.cancelled = true;
                        holder.adapter.previewTask.currentSection = null;
                        holder.adapter.selectedIndex = -1;
                        // Redrawing the rows removes the highlight, because selectedIndex is now
                        // -1.
                        MainActivity.elementListView.invalidateViews();
                    } else {
                        try {
                            // Stopping both tasks first keeps the row preview from playing over
                            // the full song; each step fails quietly when its task does not exist.
                            holder.adapter.previewTask.cancel(true);
                            holder.adapter.previewTask.cancelled = true;
                            holder.adapter.previewTask.currentSection = null;
                            holder.adapter.selectedIndex = -1;
                        } catch (Exception e) {
                        }
                        // The main play button goes back to its play label because the full-song
                        // task is being cancelled here.
                        try {
                            ((Button) holder.adapter.activity.findViewById(R.id.playsound)).setText(MainActivity.playLabel);
                            holder.adapter.activity.soundTask.cancel(true);
                            holder.adapter.activity.soundTask.cancelled = true;
                        } catch (Exception e) {
                        }
                        // A new task is needed each time, because an AsyncTask instance can be
                        // executed only once.
                        holder.adapter.previewTask = new PlaybackTask(holder.adapter.activity);
                        holder.adapter.previewTask.singleMode = true;
                        PlaybackTask playbackTask = holder.adapter.previewTask;
                        // The row index also selects from song.sections, so this relies on the
                        // rows and the song's section list sharing the same order.
                        playbackTask.currentSection = MainActivity.song.sections.get(holder.position);
                        // selectedIndex marks the row being previewed; PopupMenuOpenListener
                        // compares it with its own position to decide whether to show stopLabel.
                        holder.adapter.selectedIndex = holder.position;
                        MainActivity.elementListView.invalidateViews();
                        // The thread pool lets the preview run alongside other AsyncTasks instead
                        // of waiting on the default serial executor.
                        holder.adapter.previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(holder.adapter.context, holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();
                }
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.editelement) {
            try {
                if (MainActivity.song != null) {
                    // Editing also stops the preview first, and each stop step fails quietly when
                    // there is no preview task.
                    try {
                        holder.adapter.previewTask.cancel(true);
                        holder.adapter.previewTask.cancelled = true;
                        holder.adapter.previewTask.currentSection = null;
                        holder.adapter.selectedIndex = -1;
                    } catch (Exception e) {
                    }
                    // Only the cancelled flag is set on soundTask here, without calling
                    // cancel(true).
                    try {
                        ((Button) holder.adapter.activity.findViewById(R.id.playsound)).setText(MainActivity.playLabel);
                        holder.adapter.activity.soundTask.cancelled = true;
                    } catch (Exception e) {
                    }
                    // This is a linear search for the first song section whose name equals the
                    // row's section, so with duplicate names the first one wins. If none matches,
                    // editable stays null, the size() call throws into the outer catch, and no
                    // dialog opens.
                    SongElement editable = null;
                    Iterator<SongElement> it = MainActivity.song.sections.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        SongElement temp = it.next();
                        if (temp.name.equals(holder.adapter.elements.get(holder.position).section)) {
                            editable = temp;
                            break;
                        }
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(holder.adapter.context);
                    // The title is a literal string, not a string resource.
                    alertDialogBuilder.setTitle("Select phrase to edit");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_cancel), new DismissCancelListener(this));
                    // names[i] is phrase i's name, so the index the picker reports maps back to
                    // editable.phrases in the same order.
                    String[] names = new String[editable.phrases.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = editable.phrases.get(i).name;
                    }
                    // OpenEditPartListener gets the same names array that is shown in the list.
                    alertDialogBuilder.setItems(names, new OpenEditPartListener(this, names));
                    alertDialogBuilder.create().show();
                    return true;
                }
                Toast.makeText(holder.adapter.activity, holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.delete) {
            try {
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttod) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new DeleteItemListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new ConfirmCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id == R.id.moveup) {
            try {
                // Swaps the row with the one above it; row 0 has nothing above and is left as it
                // is. For rows A, B, C at position 1, the list becomes B, A, C.
                if (holder.position > 0) {
                    SongPart previous = holder.adapter.elements.get(holder.position - 1);
                    holder.adapter.elements.set(holder.position - 1, holder.adapter.elements.get(holder.position));
                    holder.adapter.elements.set(holder.position, previous);
                    holder.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
            // refreshSong runs even when no swap happened or the swap threw.
            try {
                if (MainActivity.song != null) {
                    MainActivity.song.refreshSong();
                }
            } catch (Exception e) {
            }
            return true;
        } else if (id == R.id.movedown) {
            try {
                // Mirrors move up, and the last row stays where it is. For rows A, B, C at
                // position 1, the list becomes A, C, B.
                if (holder.position < holder.adapter.elements.size() - 1) {
                    SongPart next = holder.adapter.elements.get(holder.position + 1);
                    holder.adapter.elements.set(holder.position + 1, holder.adapter.elements.get(holder.position));
                    holder.adapter.elements.set(holder.position, next);
                    holder.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
            try {
                if (MainActivity.song != null) {
                    MainActivity.song.refreshSong();
                }
            } catch (Exception e) {
            }
            return true;
        } else if (id == R.id.addnew) {
            try {
                // If prepareComposer throws, no row is added, but the song is still refreshed
                // below.
                MainActivity.prepareComposer();
                // Inserts a copy right after the row, reusing its section, key, scale, beats and
                // variant. Only the enabled flag is recomputed, by a new ChordPicker from the
                // section name. Rows A, B, C at position 1 become A, B, B, C.
                holder.adapter.elements.add(holder.position + 1, new SongPart(holder.adapter.elements.get(holder.position).section, holder.adapter.elements.get(holder.position).key, holder.adapter.elements.get(holder.position).scale, holder.adapter.elements.get(holder.position).beats, new ChordPicker().isSectionEnabled(holder.adapter.elements.get(holder.position).section), holder.adapter.elements.get(holder.position).variant, holder.adapter.activity));
                holder.adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            try {
                if (MainActivity.song != null) {
                    MainActivity.song.refreshSong();
                }
            } catch (Exception e) {
            }
            return true;
        } else if (id == R.id.savepopup) {
            try {
                // On API 23 and later, with a target of 23 or later, a missing storage permission
                // makes the code call checkPermission with both flags true and end this tap
                // without exporting. If the check itself throws, the code falls through to the
                // export.
                if (MainActivity.sdkVersion >= 23) {
                    if (MainActivity.targetSdkVersion >= 23 && !holder.adapter.activity.checkPermission("WRITE_EXTERNAL_STORAGE", false, false)) {
                        holder.adapter.activity.checkPermission("WRITE_EXTERNAL_STORAGE", true, true);
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            try {
                Toast toast;
                if (MainActivity.song != null) {
                    // Only the song section at the row's index is exported, and the toast shows
                    // the string that exportSong returns.
                    SongElement element = MainActivity.song.sections.get(holder.position);
                    String path = MainActivity.song.exportSong("", "", element);
                    toast = Toast.makeText(holder.adapter.context, path, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(holder.adapter.context, holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT);
                }
                toast.show();
            } catch (Exception e) {
            }
            return true;
        } else if (id == R.id.playfromhere) {
            try {
                if (MainActivity.song != null) {
                    // Stops the single-row preview so it does not overlap the full-song playback
                    // started below.
                    try {
                        holder.adapter.previewTask.cancel(true);
                        holder.adapter.previewTask.cancelled = true;
                        holder.adapter.previewTask.currentSection = null;
                        holder.adapter.selectedIndex = -1;
                    } catch (Exception e) {
                    }
                    try {
                        holder.adapter.activity.soundTask.cancel(true);
                        holder.adapter.activity.soundTask.cancelled = true;
                    } catch (Exception e) {
                    }
                    // Sleeps 500 ms on the calling thread, after both cancellations and before the
                    // new task is created.
                    SystemClock.sleep(500);
                    // A new full-song task with startIndex set to this row plays from here on, and
                    // the play button then switches to stopLabel.
                    holder.adapter.activity.soundTask = new PlaybackTask(holder.adapter.activity);
                    holder.adapter.activity.soundTask.startIndex = holder.position;
                    holder.adapter.activity.soundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ((Button) holder.adapter.activity.findViewById(R.id.playsound)).setText(MainActivity.stopLabel);
                } else {
                    Toast.makeText(holder.adapter.context, holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();
                }
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (id != R.id.createblankelement) {
            return onMenuItemClick(item);
        } else {
            try {
                // This uses the same confirmation pattern as above, with BlankElementListener on
                // Yes.
                new AlertDialog.Builder(holder.adapter.context).setMessage(holder.adapter.activity.resources.getString(R.string.areyousureyouwanttocreateblankelement) + " " + holder.adapter.elements.get(holder.position).section + "?").setCancelable(false).setPositiveButton(holder.adapter.activity.resources.getString(R.string.string_yes), new BlankElementListener(this)).setNegativeButton(holder.adapter.activity.resources.getString(R.string.string_no), new ClearDrumsCancelListener(this)).create().show();
                return true;
            } catch (Exception e) {
                return true;
            }
        }
    }
}
