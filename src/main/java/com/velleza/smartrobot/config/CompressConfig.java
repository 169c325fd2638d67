package com.velleza.smartrobot.config;

/**
 * 图片压缩的参数（{@link com.velleza.smartrobot.utils.ImageCompressor}）
 */
public class CompressConfig {
    /** 压缩后文件大小上限（KB） */
    private int maxSize = 100;
    /** 压缩后长边的像素上限 */
    private int maxPixel = 1200;
    /** 保留原图：压缩结果另存为新文件 */
    private boolean keepOriginal = true;

    private CompressConfig() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isKeepOriginal() {
        return keepOriginal;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSizeKb) {
            config.maxSize = maxSizeKb;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder setKeepOriginal(boolean keepOriginal) {
            config.keepOriginal = keepOriginal;
            return this;
        }

        public CompressConfig build() {
            return config;
        }
    }
}
