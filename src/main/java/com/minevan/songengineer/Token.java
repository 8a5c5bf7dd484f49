/*
 * A list element holding a text that defaults to "-", a lyric and several integer attributes with
 * fixed defaults; prev and next link its neighbours, and index starts at -1.
 */
package com.minevan.songengineer;

/**
 * Doubly linked list node.
 */
public class Token {
    Token prev;
    Token next;
    int index = -1;
    String text = "-";
    String lyric = "";
    int mode = 0;
    int weight = 8;
    int scale = 1;
    int sub = 0;
    int count = 0;
    int span = 0;
    int tier = 0;
    int slot = 0;
    public Token(String s) {
        text = s;
    }
    public Token(String s,int weight) {
        text = s;
        this.weight = weight;
    }
}
