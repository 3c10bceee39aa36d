/*
 * Immutable options for HandyUpdate.update, made only through Builder; the single option,
 * updatePrompt, is copied from the builder when build is called.
 */
package com.android.wxf.sanjian.update;

import android.content.Context;

/**
 * 检查更新的参数
 */
public class UpdateParam {

    private boolean updatePrompt;

    private UpdateParam(Builder builder) {
        this.updatePrompt = builder.updatePrompt;
    }

    /**
     * @return true when "已是最新版本" is to be shown when no update is found
     */
    public boolean isUpdatePrompt() {
        return updatePrompt;
    }

    public static class Builder {
        /**
         * Stays false unless setUpdatePrompt(true) is called before build.
         */
        private boolean updatePrompt;

        public Builder(Context context) {
        }

        public Builder setUpdatePrompt(boolean updatePrompt) {
            this.updatePrompt = updatePrompt;
            return this;
        }

        public UpdateParam build() {
            return new UpdateParam(this);
        }
    }
}
