/*
 * Pairs a load call with an unload call for configuration data.
 */
package com.ui;

/**
 * Something that reads its configuration data on demand, such as the game's config loader.
 */
public interface Loadable
{
    void loadConfigs();

    void unloadConfigs();
}
