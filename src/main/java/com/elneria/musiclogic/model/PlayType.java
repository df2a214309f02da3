/*
 * Play modes that cycle LOOPER, SINGLE, SHUFFLE and back to LOOPER through next; convert maps a
 * stored ordinal back to a mode.
 */
package com.elneria.musiclogic.model;

public enum PlayType {
    LOOPER{
        @Override
        public PlayType next() {
            return SINGLE;
        }
    } ,
    SINGLE{
        @Override
        public PlayType next() {
            return SHUFFLE;
        }
    },
    SHUFFLE{
        @Override
        public PlayType next() {
            return LOOPER;
        }
    };
    public static PlayType convert(int play) {
        // Any value other than 1 or 2, such as -1 or 5, yields LOOPER; reordering the constants
        // would change which numbers map to which mode.
        return play == SINGLE.ordinal() ? SINGLE : play == SHUFFLE.ordinal() ? SHUFFLE : LOOPER;
    }
    public abstract PlayType next();
}
