/*
 * Carries an integer command code together with optional strings or a list. Each field is set only
 * by a constructor and has no setter. Any field that the chosen constructor does not set stays
 * null.
 */
package com.lanbenix.gravity.events;

import java.util.ArrayList;

public class GICmd {
    private int cmd;
    private String content, content1;
    /**
     * The list is raw, untyped and stored by reference, so a caller that changes the list
     * afterwards changes what getDatas returns.
     */
    private ArrayList datas;

    public ArrayList getDatas() {
        return datas;
    }

    public GICmd(int cmd) {
        this.cmd = cmd;
    }

    public GICmd(int cmd, String content) {
        this.cmd = cmd;
        this.content = content;
    }

    public GICmd(int cmd, String content, String content1) {
        this.cmd = cmd;
        this.content = content;
        this.content1 = content1;
    }

    public GICmd(int cmd, String content, ArrayList datas) {
        this.cmd = cmd;
        this.content = content;
        this.datas = datas;
    }


    public int getCmd() {
        return cmd;
    }

    public String getContent() {
        return content;
    }

    public String getContent1() {
        return content1;
    }

}
