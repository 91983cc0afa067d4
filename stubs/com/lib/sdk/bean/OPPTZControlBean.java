/* Stand-in for the device SDK's bean OPPTZControlBean: command OPPTZControl for presets
 * (SetPreset, GotoPreset, ClearPreset, SetPresetName) and tours (AddTour puts a Preset at a Step
 * of a Tour, DeleteTour takes it out; StartTour, StopTour). */
package com.lib.sdk.bean;

public class OPPTZControlBean {
    public String Command;
    public ParameterBean Parameter = new ParameterBean();

    public static class ParameterBean {
        public int Channel;
        public int Preset;
        public String PresetName;
        public int Tour;
        public int Step;
    }
}
