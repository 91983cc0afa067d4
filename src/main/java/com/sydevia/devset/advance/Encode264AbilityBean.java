package com.sydevia.devset.advance;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Answer of the "Encode264ability" command: whether the main stream can encode H264+ (smart
 * H264) and H265X (smart H264 plus).
 */
public class Encode264AbilityBean {
    @JSONField(name = "uIntel264Main")
    private boolean uIntel264Main;
    @JSONField(name = "uIntel264PlusMain")
    private boolean uIntel264PlusMain;

    public boolean getuIntel264Main() {
        return uIntel264Main;
    }

    public void setuIntel264Main(boolean uIntel264Main) {
        this.uIntel264Main = uIntel264Main;
    }

    public boolean getuIntel264PlusMain() {
        return uIntel264PlusMain;
    }

    public void setuIntel264PlusMain(boolean uIntel264PlusMain) {
        this.uIntel264PlusMain = uIntel264PlusMain;
    }
}
