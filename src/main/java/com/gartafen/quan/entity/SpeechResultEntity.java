/*
 * Serializable result holder made of a list of ws entries, each holding a list of cw entries that
 * each carry a w string. getAllResult joins every w in order, while getResultList and
 * getFirstResult look only at the first ws entry.
 */
package com.gartafen.quan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeechResultEntity implements Serializable {

    private ArrayList<WsObject> ws;
    private int bg;
    private int ed;
    private boolean ls;
    private int sn;

    public ArrayList<CwObject> getResultList() {
        // Returns null, not an empty list, when ws is null or empty. It also returns null if the
        // first entry has no cw list.
        return ws == null || ws.isEmpty() ? null : ws.get(0).getCw();
    }

    /**
     * Nested walk over every ws entry and every cw inside it. Null lists count as empty, so a
     * result with no ws gives an empty string, and a null w is appended as the text null.
     */
    public String getAllResult() {
        StringBuilder builder = new StringBuilder();
        int size = ws == null ? 0 : ws.size();

        for (int i = 0; i < size; i++) {
            WsObject wsObj = ws.get(i);
            ArrayList<CwObject> cwList = wsObj.getCw();
            int cwSize = cwList == null ? 0 : cwList.size();

            for (int j = 0; j < cwSize; j++) {
                CwObject cwObj = cwList.get(j);
                builder.append(cwObj.getW());
            }
        }

        return builder.toString();
    }

    /**
     * The loop returns on its first pass, so this yields the w of the first cw in the first ws
     * entry, or an empty string when there is none.
     */
    public String getFirstResult() {
        ArrayList<CwObject> cwList = getResultList();
        int size = cwList == null ? 0 : cwList.size();

        for (int i = 0; i < size; i++) {
            CwObject cwObj = cwList.get(i);
            return cwObj.getW();
        }

        return "";
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public int getEd() {
        return ed;
    }

    public void setEd(int ed) {
        this.ed = ed;
    }

    public boolean isLs() {
        return ls;
    }

    public void setLs(boolean ls) {
        this.ls = ls;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public ArrayList<WsObject> getWs() {
        return ws;
    }

    public void setWs(ArrayList<WsObject> ws) {
        this.ws = ws;
    }

    public static class CwObject implements Serializable {

        private String gm;
        private String sc;
        private String w;

        public String getGm() {
            return gm;
        }

        public void setGm(String gm) {
            this.gm = gm;
        }

        public String getSc() {
            return sc;
        }

        public void setSc(String sc) {
            this.sc = sc;
        }

        public String getW() {
            return w;
        }

        public void setW(String w) {
            this.w = w;
        }
    }

    public static class WsObject implements Serializable {

        private int bg;
        private ArrayList<CwObject> cw;

        public int getBg() {
            return bg;
        }

        public void setBg(int bg) {
            this.bg = bg;
        }

        public ArrayList<CwObject> getCw() {
            return cw;
        }

        public void setCw(ArrayList<CwObject> cw) {
            this.cw = cw;
        }
    }


}
