/*
 * Inner part of the translation answer. trans_result.dst holds the translated text, or null when
 * it is absent.
 */
package com.velratia.earjoy.bean.ai.xf;

public class ResultBean {
    private TransResult trans_result;

    public TransResult getTrans_result() {
        return trans_result;
    }

    public static class TransResult {
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
