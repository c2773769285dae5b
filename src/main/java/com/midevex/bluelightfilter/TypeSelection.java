/*
 * One static int shared by the whole process, so every reader sees the last written position.
 */
package com.midevex.bluelightfilter;

/**
 * The position of the selected colour type: written by the type tap in MainActivity and read by
 * its TypesAdapter to frame the selected item. It starts at MainActivity.selectedType's start.
 */
public class TypeSelection {
    public static int selected = 0;
}
