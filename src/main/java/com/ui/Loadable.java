package com.ui;

/**
 * Something that reads its configuration data on demand. The root keeps its config loader under
 * this type; callers cast it to the concrete loader to reach the loaded tables.
 */
public interface Loadable
{
    void loadConfigs();

    void unloadConfigs();
}
