package com.velratia.earjoy.bean.ai.xf;

/** The machine translation's answer: data.result.trans_result.dst is the translated text. */
public class ResponseData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    /**
     * Any level of data.result.trans_result can be null, so check each one before reading dst.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }
    }
}
