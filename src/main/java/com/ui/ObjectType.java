/*
 * PackageLoader maps the stored byte back with values()[byte], so reordering or inserting
 * constants changes how every package decodes.
 */
package com.ui;

/**
 * Kinds of objects in a .fui package, in the format's order (the ordinal is the stored byte).
 */
public enum ObjectType
{
    Image,
    MovieClip,
    Swf,
    Graph,
    Loader,
    Group,
    Text,
    RichText,
    InputText,
    Component,
    List,
    Label,
    Button,
    ComboBox,
    ProgressBar,
    Slider,
    ScrollBar,
    Tree,
    Loader3D
}
