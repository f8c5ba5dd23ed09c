/*
 * Stand-in for the boommenu library's ButtonEnum (com.nightonke:boommenu): the kind of buttons a
 * BoomMenuButton shows. Only Ham is used here.
 */
package com.taltelix.homekit.mylib.boommenu;

public enum ButtonEnum
{
    Ham
}
