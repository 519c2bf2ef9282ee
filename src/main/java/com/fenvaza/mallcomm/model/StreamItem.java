/*
 * Models one entry of an item stream, filled from a JSON object by the main constructor and partly
 * overridden by a nested ContentData. parse and parseList drop entries whose id is not positive,
 * so callers only get valid items from them. Getters for title, content and the content or offer
 * start and end times look in contentData first and fall back to the item's own fields. The date
 * getters turn stored date strings into timestamps through RequestBuilder and treat zero as no
 * date. configs supplies the action tiles that applyActions refreshes against this item.
 */
package com.fenvaza.mallcomm.model;

import android.graphics.Color;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.menu.Tile;
import com.fenvaza.mallcomm.query.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamItem implements IdProvider, TitleProvider {

    /**
     * Must be positive for the item to count as valid; the JSON constructor passes 0 as the
     * default when reading it.
     */
    public int id;
    public ItemType type = ItemType.Standard;
    public int analyticsId;
    public int categoryId;
    public String categoryType = "";
    public String title = "";
    public String subtitle = "";
    public String content = "";
    public List<String> tags = Collections.emptyList();
    public int deleted;
    public String image;
    public String thumbnail;
    public String thumbnailLarge;
    public String file;
    public String publishDate;
    public String createdDate;
    public String modifiedDate;
    public String startDate;
    public String endDate;
    public String lastViewedAt;
    public int numberOfViews;
    public String buttonNo;
    public String buttonYes;
    public String buttonNoResponse;
    public String buttonYesResponse;
    public int templateId;
    public int ticketId;
    public int important;
    public int pinned;
    public int exclusive;
    public int showItemAge;
    public String age;
    /**
     * Set by the JSON constructor from rowColour, from the offer colour resource, or to white.
     */
    public int rowColour;

    /**
     * Both start as shared empty instances, so getters can call into them without null checks
     * before any JSON is parsed.
     */
    public ItemConfigs configs = ItemConfigs.getEmpty();
    public ContentData contentData = ContentData.getEmpty();

    public static StreamItem parse(final JSONObject jsonItem) {
        // Returns null rather than an invalid item, both when the id key is absent and when it
        // parses to zero or less.
        if ((jsonItem == null) || !jsonItem.has("id")) {
            return null;
        }
        final StreamItem streamItem = new StreamItem(jsonItem);
        return streamItem.isValid() ? streamItem : null;
    }

    public static List<StreamItem> parseList(final JSONArray jsonItems) {
        // Null or empty input gives the immutable empty list; otherwise a new ArrayList is
        // returned, even if every entry is dropped.
        if ((jsonItems == null) || (jsonItems.length() <= 0)) {
            return Collections.emptyList();
        }
        final List<StreamItem> streamItems = new ArrayList<>();
        for (int i = 0; i < jsonItems.length(); i++) {
            // Entries for which getJsonObjectAt returns null are skipped, and items whose id is
            // not positive are dropped, so the result can be shorter than the array.
            final JSONObject jsonItem = JsonApiClient.getJsonObjectAt(jsonItems, i);
            if (jsonItem != null) {
                final StreamItem streamItem = new StreamItem(jsonItem);
                if (streamItem.isValid()) {
                    streamItems.add(streamItem);
                }
            }
        }
        return streamItems;
    }

    public boolean isValid() {
        return id > 0;
    }

    public void applyActions() {
        // Each action tile is refreshed against this item; with the empty configs the loop does
        // nothing.
        for (final Tile tile : configs.actionItems) {
            tile.refreshState(this);
        }
    }

    public void setContent(final String content) {
        this.content = (content != null) ? content : "";
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setImage(final String image) {
        this.image = (image != null) ? image : "";
    }

    // A "#break#" marker in the subtitle is replaced by a space
    public void setSubtitle(String subtitle) {
        // Null becomes "". Every marker is replaced and the result trimmed, so "Sale#break#Today "
        // becomes "Sale Today"; on any exception the same replacement is made after logging.
        this.subtitle = (subtitle != null) ? subtitle : "";
        if (this.subtitle.contains("#break#")) {
            try {
                final String[] split = this.subtitle.split("#break#");
                this.subtitle = this.subtitle.replace("#break#", " ").trim();
                if (split.length >= 1) {
                    subtitle = split[0].trim();
                }
                if (split.length >= 2) {
                    subtitle = split[1].trim();
                }
            } catch (Exception ex) {
                MallcommApplication.logException(ex);
                this.subtitle = this.subtitle.replace("#break#", " ").trim();
            }
        }
    }

    public void setThumbnail(final String thumbnail) {
        this.thumbnail = (thumbnail != null) ? thumbnail : "";
    }

    public void setTitle(final String title) {
        this.title = (title != null) ? title : "";
    }

    @Override
    public int getId() {
        return id;
    }

    public int getAnalyticsId() { return analyticsId; }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * The content data title wins when it is non-empty; otherwise the title parsed from the item
     * itself is used.
     */
    public String getTitle() {
        final String title = contentData.getTitle();
        return (title.length() == 0) ? this.title : title;
    }

    @Override
    public String getFallbackTitle() {
        return getTitle();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean hasSubtitle() {
        return getSubtitle().length() > 0;
    }

    /**
     * Same precedence as getTitle: content_data content first, then the item's own content.
     */
    public String getContent() {
        final String content = contentData.getContent();
        return (content.length() == 0) ? this.content : content;
    }

    public String getImage() {
        return (image != null) ? image : "";
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnailLarge() {
        return thumbnailLarge;
    }

    public boolean hasThumbnail() {
        return ((thumbnail != null) && (thumbnail.length() > 0));
    }

    public String getFile() {
        return file;
    }

    public int getTicketId() {
        return ticketId;
    }

    public long getCreatedTime() {
        return RequestBuilder.toTimestamp(RequestBuilder.parseDate(createdDate));
    }

    /**
     * Falls back in three steps: the content data start date, then startdate, then createddate. A
     * zero timestamp means the previous source gave no usable date.
     */
    public long getContentStartTime() {
        long startTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(contentData.getStartDate()));
        if (startTime == 0) {
            startTime = getStartTime();
        }
        return (startTime != 0) ? startTime : getCreatedTime();
    }

    /**
     * Unlike the start time there is no created-date fallback, so the result is 0 when neither
     * content data nor enddate gives a date.
     */
    public long getContentEndTime() {
        final long endTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(contentData.getEndDate()));
        return (endTime != 0) ? endTime : getEndTime();
    }

    /**
     * Same chain as getContentStartTime, but the offer start date is read from content data first.
     */
    public long getOfferStartTime() {
        long startTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(contentData.getOfferStartDate()));
        if (startTime == 0) {
            startTime = getStartTime();
        }
        return (startTime != 0) ? startTime : getCreatedTime();
    }

    public long getOfferEndTime() {
        final long endTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(contentData.getOfferEndDate()));
        return (endTime != 0) ? endTime : getEndTime();
    }

    public long getStartTime() {
        return RequestBuilder.toTimestamp(RequestBuilder.parseDate(startDate));
    }

    public long getEndTime() {
        return RequestBuilder.toTimestamp(RequestBuilder.parseDate(endDate));
    }

    public long getLastViewedTime() {
        return RequestBuilder.toTimestamp(RequestBuilder.parseDate(lastViewedAt));
    }

    public long getModifiedTime() {
        return RequestBuilder.toTimestamp(RequestBuilder.parseDate(modifiedDate));
    }

    public long getPublishTime() {
        return RequestBuilder.toTimestamp(RequestBuilder.parseDate(publishDate));
    }

    /**
     * A zero start or end is treated as open on that side. For example, start 0 and end one hour
     * ahead is active, while a start one hour ahead is not, whatever the end.
     */
    public boolean isActive() {
        final long startTime = getStartTime();
        final long endTime = getEndTime();
        final long currentTime = System.currentTimeMillis();
        return ((startTime <= currentTime) || (startTime == 0)) && ((endTime >= currentTime) || (endTime == 0));
    }

    public int getRowColour() {
        return rowColour;
    }

    public StreamItem() {
    }

    public StreamItem(final ApiResult<StreamItem> apiResult) {
        this(apiResult.getResultObject());
    }

    /**
     * Each field is read with its current value as the default, so a missing key keeps the field
     * initializer, such as "" for title or null for image.
     */
    public StreamItem(final JSONObject jsonItem) {
        this.id = JsonApiClient.optIntOrDefault(jsonItem, "id", 0);
        this.type = ItemType.fromJson(jsonItem);
        this.analyticsId = JsonApiClient.optIntOrDefault(jsonItem, "analyticsid", analyticsId);
        // category_id is looked up first, with the value read from categoryid passed as its
        // default.
        this.categoryId = JsonApiClient.optIntOrDefault(jsonItem, "category_id", JsonApiClient.optIntOrDefault(jsonItem, "categoryid", categoryId));
        this.categoryType = JsonApiClient.optTrimmedString(jsonItem, "category_type", categoryType);
        this.title = JsonApiClient.optTrimmedString(jsonItem, "title", title);
        // Goes through setSubtitle so that #break# markers in the JSON are replaced as well.
        this.setSubtitle(JsonApiClient.optTrimmedString(jsonItem, "subtitle", subtitle));
        this.content = JsonApiClient.optTrimmedString(jsonItem, "content", content);
        this.tags = StringUtils.normalizeList(JsonApiClient.optStringList(jsonItem, "tags", Collections.<String>emptyList()));
        this.deleted = JsonApiClient.optIntOrDefault(jsonItem, "deleted", deleted);
        this.image = JsonApiClient.optTrimmedString(jsonItem, "image", image); // Image
        JsonApiClient.optTrimmedString(jsonItem, "image_small", image);
        this.thumbnail = JsonApiClient.optTrimmedString(jsonItem, "thumbnail", thumbnail);
        // Uses the thumbnail read on the line above as its default, so this read must stay after
        // that one.
        this.thumbnailLarge = JsonApiClient.optTrimmedString(jsonItem, "thumbnail_large", thumbnail);
        this.file = JsonApiClient.optTrimmedString(jsonItem, "file", file);
        this.publishDate = JsonApiClient.optTrimmedString(jsonItem, "publishdate", publishDate);
        this.createdDate = JsonApiClient.optTrimmedString(jsonItem, "createddate", createdDate);
        this.modifiedDate = JsonApiClient.optTrimmedString(jsonItem, "modifieddate", modifiedDate);
        this.startDate = JsonApiClient.optTrimmedString(jsonItem, "startdate", startDate);
        this.endDate = JsonApiClient.optTrimmedString(jsonItem, "enddate", endDate);

        // A zero publish date falls back to the modified date
        if ("0000-00-00 00:00:00".equals(this.publishDate)) {
            // modifiedDate is read earlier, so this fallback must stay after that read.
            this.publishDate = this.modifiedDate;
        }
        this.lastViewedAt = JsonApiClient.optTrimmedString(jsonItem, "last_viewed_at", lastViewedAt);
        this.numberOfViews = JsonApiClient.optIntOrDefault(jsonItem, "number_of_views", numberOfViews);
        this.buttonNo = JsonApiClient.optTrimmedString(jsonItem, "button_no", buttonNo);
        this.buttonYes = JsonApiClient.optTrimmedString(jsonItem, "button_yes", buttonYes);
        this.buttonNoResponse = JsonApiClient.optTrimmedString(jsonItem, "button_no_response", buttonNoResponse);
        this.buttonYesResponse = JsonApiClient.optTrimmedString(jsonItem, "button_yes_response", buttonYesResponse);
        this.templateId = JsonApiClient.optIntOrDefault(jsonItem, "templateid", templateId);
        this.ticketId = JsonApiClient.optIntOrDefault(jsonItem, "ticketid", ticketId);
        this.important = JsonApiClient.optIntOrDefault(jsonItem, "important", important);
        this.pinned = JsonApiClient.optIntOrDefault(jsonItem, "pinned", pinned);
        this.exclusive = JsonApiClient.optIntOrDefault(jsonItem, "exclusive", exclusive);
        this.showItemAge = JsonApiClient.optIntOrDefault(jsonItem, "show_item_age", showItemAge);
        this.age = JsonApiClient.optTrimmedString(jsonItem, "age", age);

        // An absent or empty value, or the string "0,0,0", counts as unset: offers then get the
        // offer row colour resource and every other type gets white.
        final String sRowColour = JsonApiClient.optAnyString(jsonItem, "rowColour");
        if ((sRowColour != null) && !sRowColour.isEmpty() && !sRowColour.equals("0,0,0")) {
            this.rowColour = JsonApiClient.optColorOrDefault(jsonItem, "rowColour", this.rowColour);
        } else if (this.type == ItemType.Offer) {
            this.rowColour = MallcommApplication.getColourResource(R.color.itemStreamRowOfferColour);
        } else {
            this.rowColour = Color.WHITE;
        }

        // These must be set before the tags merge below, which reads tags from contentData.
        this.configs = ItemConfigs.fromJson(JsonApiClient.optJsonObject(jsonItem, "configs"));
        this.contentData = ContentData.fromJson(JsonApiClient.optJsonObject(jsonItem, "content_data"));

        // The check compares by reference to the shared empty list, so it only holds when
        // normalizeList returned that same instance; any other list has the content data tags
        // appended to it.
        if (this.tags == Collections.<String>emptyList()) {
            this.tags = StringUtils.normalizeList(this.contentData.getTags());
        } else {
            this.tags.addAll(StringUtils.normalizeList(this.contentData.getTags()));
        }
    }
}
