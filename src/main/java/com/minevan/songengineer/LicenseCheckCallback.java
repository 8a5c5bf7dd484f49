/*
 * Callback that, when result.e() returns true, reads four config values and sets the static
 * MainActivity.unlocked flag if either of two tests passes. Any exception is swallowed and leaves
 * the flag as it was.
 */
package com.minevan.songengineer;

class LicenseCheckCallback implements b.a.a.a.h.c_2<Boolean>
{
    final MainActivity activity;

    LicenseCheckCallback(MainActivity activity)
    {
        this.activity = activity;
    }

    public void a(b.a.a.a.h.h<Boolean> result)
    {
        try
        {
            if (result.e())
            {
                result.b().booleanValue();

                String p4 = activity.config.a("parameter4");
                String p3 = activity.config.a("parameter3");
                String p2 = activity.config.a("parameter2");
                String p1 = activity.config.a("parameter1");

                // Passes only when p1 is exactly "1" and p2 contains the check code times eight
                // between slashes; e.g. checkCode 5 needs "/40/" somewhere in p2.
                if (p1.equals("1") && p2.contains("/" + String.valueOf(MainActivity.checkCode * 8) + "/"))
                {
                    MainActivity.unlocked = true;
                }

                // Otherwise unlock when the identifier matches one of the listed entries
                if (MainActivity.unlocked == false && !MainActivity.deviceId.contains("77F55EFC90E4D8670EF51F62") && !MainActivity.deviceId.contains("3C1E4961D58A47A41F236A87"))
                {
                    // p4 is read as a slash-separated list; entries of five characters or fewer
                    // are skipped, and the first entry found inside deviceId ends the loop.
                    String[] arr = p4.split("/");
                    for (int i = 0; i < arr.length; i++)
                    {
                        if (MainActivity.deviceId.contains(arr[i]) && arr[i].length() > 5)
                        {
                            MainActivity.unlocked = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }
}
