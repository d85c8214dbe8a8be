package com.naver.prismplayer.api.playinfo.dash;

import org.jetbrains.annotations.NotNull;

/**
 * NVOD Dash define & constants
 */
public final class NVODConstants {
    @NotNull
    public static final String ADVERTISE = "nvod:Advertise";
    @NotNull
    public static final String CALLBACK_DATA = "nvod:CallbackData";
    @NotNull
    public static final String CASTING = "nvod:Casting";
    @NotNull
    public static final String CHANNEL = "nvod:Channel";
    @NotNull
    public static final String COMPONENT_TYPE = "nvod:ComponentType";
    @NotNull
    public static final String CONTENT_PROVIDER = "nvod:ContentProvider";
    @NotNull
    public static final String COVER = "nvod:Cover";
    @NotNull
    public static final String CREATOR = "nvod:Creator";
    @NotNull
    public static final String DESCRIPTION = "nvod:Description";
    @NotNull
    public static final String END_CREDITS = "nvod:EndCredits";
    @NotNull
    public static final String EVENT_ID = "nvod:EventId";
    @NotNull
    public static final String EVENT_TABLE = "nvod:EventTable";
    @NotNull
    public static final String EVENT_TABLES = "nvod:EventTables";
    @NotNull
    public static final String EXPIRE_TIME = "nvod:expireTime";
    @NotNull
    public static final String INFO = "nvod:Info";
    @NotNull
    public static final String LABEL = "nvod:Label";
    @NotNull
    public static final String LOUDNESS_NORMALIZE = "nvod:LoudnessNormalize";
    @NotNull
    public static final String M3U = "nvod:m3u";
    @NotNull
    public static final String MEDIA_TIME = "nvod:MediaTime";
    @NotNull
    public static final String META_POLICIES = "nvod:MetaPolicies";
    @NotNull
    public static final String META_POLICY = "nvod:MetaPolicy";
    @NotNull
    public static final String PAGE = "nvod:Page";
    @NotNull
    public static final String PARAM = "nvod:Param";
    @NotNull
    public static final String PIECE = "nvod:Piece";
    @NotNull
    public static final String PROPERTY = "nvod:Property";
    @NotNull
    public static final String PROVIDER = "nvod:Provider";
    @NotNull
    public static final String RESPONSE_CREATED_TIME = "nvod:responseCreatedTime";
    @NotNull
    public static final String SEEKING_THUMBNAIL = "nvod:SeekingThumbnail";
    @NotNull
    public static final String SERVER_TIME = "nvod:serverTime";
    @NotNull
    public static final String SOURCE = "nvod:Source";
    @NotNull
    public static final String SUBTITLE = "nvod:Subtitle";
    @NotNull
    public static final String SUBTITLE_SET = "nvod:SubtitleSet";
    @NotNull
    public static final String SUMMARY = "nvod:Summary";
    @NotNull
    public static final String THUMBNAIL = "nvod:Thumbnail";
    @NotNull
    public static final String THUMBNAILS = "nvod:Thumbnails";
    @NotNull
    public static final String THUMBNAIL_SET = "nvod:ThumbnailSet";
    @NotNull
    public static final String TIME_TABLE = "nvod:TimeTable";
    @NotNull
    public static final String TITLE = "nvod:Title";
    @NotNull
    public static final String TRACKING = "nvod:Tracking";
    @NotNull
    public static final String TRACKINGS = "nvod:Trackings";
    @NotNull
    public static final String TRACKING_URL = "nvod:Url";
    @NotNull
    public static final String URL = "nvod:Url";
    @NotNull
    public static final String VIDEO_ID = "nvod:videoId";
    @NotNull
    public static final NVODConstants INSTANCE = new NVODConstants();

    private NVODConstants() {
    }
}
