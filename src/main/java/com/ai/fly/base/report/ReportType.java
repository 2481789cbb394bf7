/*
 * Defines the report categories, each holding a string tag. toString returns that tag, so a
 * constant can stand wherever its tag text is expected.
 */
package com.ai.fly.base.report;

import org.jetbrains.annotations.NotNull;

/**
 * <p>上报类型</p>
 *
 */
public enum ReportType {
    /** 请求上报 */
    OkHttp("OkHttp"),

    /** 制作视频 失败率 */
    MaterialMakeFailed("MaterialMakeFailed"),

    /** 视频 统计相关 */
    VideoPlayerStatistics("VideoPlayerStatistics"),
    /** 非异常的视频 事件 统计相关 */
    VideoPlayerNormalStatisticsList("VideoPlayerNormalStatisticsList");

    public String type;

    ReportType(@NotNull String type) {
        this.type = type;
    }

    @NotNull
    @Override
    public String toString() {
        return type;
    }
}
