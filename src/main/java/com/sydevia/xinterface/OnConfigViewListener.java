package com.sydevia.xinterface;

/**
 * Result of a config request made through ConfigManager: the config name (or command) and the
 * request type (ConfigManager.CONFIG_TYPE_GET, _SET or _CMD).
 */
public interface OnConfigViewListener {
    void onSuccess(String jsonName, int nType);

    void onFailed(String jsonName, int nType);
}
