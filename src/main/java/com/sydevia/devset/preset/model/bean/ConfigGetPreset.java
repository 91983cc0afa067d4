package com.sydevia.devset.preset.model.bean;

/**
 * One preset of the config "Uart.PTZPreset": its id and the name the device keeps (empty on
 * devices that keep no names).
 */
public class ConfigGetPreset {
    public int Id;
    public String PresetName;
}
