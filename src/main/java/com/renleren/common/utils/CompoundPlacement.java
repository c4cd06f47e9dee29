package com.renleren.common.utils;

/** Side of a TextView a compound drawable goes on. */
public enum CompoundPlacement {
    LEFT, TOP, RIGHT, BOTTOM
}
