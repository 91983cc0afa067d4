package com.sydevia.config;

/**
 * App-wide constants.
 */
public class Config {

    /**
     * Put before the name of a file while it is being downloaded; the download service takes it
     * off when the file is complete, so a file under its own name is always whole.
     */
    public static final String TEMP_PREFIX = "downloading_";
}
