/*
 * Turns one server reply object into a chat list item: the text to show, optional follow-up
 * prompts, a view type and a typed content object. setData reads the feedback type and maps it to
 * a base view type with toViewType, then refines that type from the payload. handleCardData and
 * handleShopData choose between single and multi layouts and fill content. Whenever the expected
 * payload is missing, the item falls back to TYPE_DODO.
 */
package com.gartafen.quan.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.core.BaseVO;

import java.util.ArrayList;
import java.util.List;

public class ChatEntity extends BaseVO {

    public static final int TYPE_TOP = 1;
    public static final int TYPE_DODO = 2;
    public static final int TYPE_USER = 3;
    public static final int TYPE_SHOP = 201;
    public static final int TYPE_SHOPS = 202;
    public static final int TYPE_AUDIO = 203;
    public static final int TYPE_VIDEO = 204;
    public static final int TYPE_IMG = 205;
    public static final int TYPE_CARD = 207;
    public static final int TYPE_CARDS = 208;
    public static final int TYPE_LIST = 209;
    public static final int TYPE_CREDIT_CARD = 210;

    private int viewType = TYPE_TOP;
    private Object content;
    private String message;
    private JSONArray extFeedBack;

    public ChatEntity() {
    }

    public ChatEntity(JSONObject data) {
        this();
        setData(data);
    }

    public ChatEntity(int viewType) {
        this.viewType = viewType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Unchecked cast: a wrong T fails only where the caller uses the result, e.g. reading a
     * TYPE_CARD item as a List throws ClassCastException there, so match the cast to getViewType.
     */
    @SuppressWarnings("unchecked")
    public <T> T getContent() {
        return (T) content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setExtFeedBack(JSONArray extFeedBack) {
        this.extFeedBack = extFeedBack;
    }

    /**
     * Returns null when no prompts were parsed or idx is past the end, so callers can probe
     * indexes without a size check.
     */
    public JSONObject getExtFeedBack(int idx) {
        if (extFeedBack != null && extFeedBack.size() > idx) {
            return extFeedBack.getJSONObject(idx);
        } else {
            return null;
        }
    }

    /**
     * data must be non-null. Fields are replaced in order (message, prompts, view type, content),
     * and content is assigned only on branches that find a payload; otherwise it keeps its
     * previous value.
     */
    public void setData(JSONObject data) {
        int feedType;
        JSONObject screenRsp = data.getJSONObject("screenRsp");
        feedType = data.getIntValue("feedBackType");

        if (screenRsp != null && !screenRsp.isEmpty()) {
            message = screenRsp.getString("feedback");
        } else {
            message = data.getString("feedBack");
        }

        // Types 4 and 100 or above take their prompts from screenRsp.remindWord, wrapping each
        // string as {id: 0, value: text}. With no screenRsp or no list the result is an empty
        // array, not null.
        if (feedType >= 100 || feedType == 4) {
            JSONArray remindWord = screenRsp == null ? null : screenRsp.getJSONArray("remindWord");
            int size = remindWord == null ? 0 : remindWord.size();
            JSONArray retArray = new JSONArray(size);
            for (int i = 0; i < size; i++) {
                String value = remindWord.getString(i);
                JSONObject obj = new JSONObject();
                obj.put("id", 0);
                obj.put("value", value);
                retArray.add(obj);
            }

            extFeedBack = retArray;
        } else {
            extFeedBack = data.getJSONArray("extendFeedBack");
        }

        // Example: feedBackType 105 maps to TYPE_CARD, and handleCardData then turns it into
        // TYPE_IMG, TYPE_CARD or TYPE_CARDS depending on how many pictures arrive.
        viewType = toViewType(feedType);
        if (viewType == TYPE_CARD) {
            viewType = handleCardData(screenRsp);
        } else if (viewType == TYPE_SHOP) {
            // Shop data is read from the top-level object, not from screenRsp.
            viewType = handleShopData(data);
        } else if (viewType == TYPE_VIDEO) {
            JSONObject media = null;
            if (screenRsp != null)
                media = screenRsp.getJSONObject("media");

            if (media != null) {
                content = JSONObject.toJavaObject(media, ChatVideoEntity.class);
            } else {
                viewType = TYPE_DODO;
            }
        } else if (viewType == TYPE_LIST) {
            JSONArray textArray = null;
            if (screenRsp != null) {
                textArray = screenRsp.getJSONArray("textList");
            }

            if (textArray != null && !textArray.isEmpty()) {
                // Entries are numbered from 1 and the final one is flagged last, e.g. three
                // strings become items 1, 2 and 3 with item 3 marked.
                ArrayList<ChatTextEntity> textList = new ArrayList<>(textArray.size());
                for (int i = 0; i < textArray.size(); i++) {
                    String text = textArray.getString(i);
                    textList.add(new ChatTextEntity(i + 1, text));
                }
                textList.get(textList.size() - 1).setLast(true);
                content = textList;
            } else {
                viewType = TYPE_DODO;
            }
        } else if (viewType == TYPE_AUDIO) {
            // Type 2 carries the clip at top level: the message text is used as the audio URL and
            // playTime comes from data. The other audio types read screenRsp.media instead.
            if (feedType == 2) {
                long playTime = data.getLongValue("playTime");
                content = new ChatAudioEntity(playTime, message);
            } else {
                JSONObject media = null;
                if (screenRsp != null)
                    media = screenRsp.getJSONObject("media");

                if (media != null) {
                    content = JSONObject.toJavaObject(media, ChatAudioEntity.class);
                } else {
                    viewType = TYPE_DODO;
                }
            }
        } else if (viewType == TYPE_CREDIT_CARD) {
            // creditCards is read as a JSON string and parsed; if it is absent the view type stays
            // TYPE_CREDIT_CARD and no content is set.
            if (screenRsp != null) {
                String creditArray = screenRsp.getString("creditCards");
                if (!TextUtils.isEmpty(creditArray)) {
                    content = JSONArray.parseArray(creditArray, CreditCardEntity.class);
                }
            }
        }
    }

    /**
     * Any feed type not listed, including 0 when feedBackType is missing, becomes TYPE_DODO.
     * TYPE_IMG from type 1 sets no content.
     */
    private int toViewType(int feedType) {
        int viewType;

        switch (feedType) {
            case 1:
                viewType = TYPE_IMG;
                break;
            case 2:
            case 104:
            case 106:
            case 304:
            case 306:
                viewType = TYPE_AUDIO;
                break;
            case 3:
                viewType = TYPE_SHOP;
                break;
            case 4:
                viewType = TYPE_CREDIT_CARD;
                break;
            case 101:
            case 105:
            case 108:
            case 301:
            case 305:
            case 308:
                viewType = TYPE_CARD;
                break;
            case 102:
            case 302:
                viewType = TYPE_LIST;
                break;
            case 103:
            case 107:
            case 303:
            case 307:
                viewType = TYPE_VIDEO;
                break;
            default:
                viewType = TYPE_DODO;
                break;
        }

        return viewType;
    }

    @Override
    public int getViewType() {
        return this.viewType;
    }

    /**
     * data may be null. One picture with empty text becomes TYPE_IMG and puts the picture URL in
     * message, replacing the feedback text. One picture with text becomes TYPE_CARD, and two or
     * more become TYPE_CARDS holding the whole list.
     */
    private int handleCardData(JSONObject data) {
        int viewType;
        JSONArray mediaPics = data == null ? null : data.getJSONArray("mediaPics");
        List<CardEntity> cardList = null;
        if (mediaPics != null) {
            cardList = JSON.parseArray(mediaPics.toString(), CardEntity.class);
        }
        int size = cardList == null ? 0 : cardList.size();
        if (size <= 0) {
            viewType = TYPE_DODO;
        } else if (size == 1) {
            CardEntity cardEntity = cardList.get(0);
            if (TextUtils.isEmpty(cardEntity.getText())) {
                viewType = TYPE_IMG;
                message = cardEntity.getPicUrl();
            } else {
                viewType = TYPE_CARD;
                content = cardEntity;
            }
        } else {
            viewType = TYPE_CARDS;
            content = cardList;
        }

        return viewType;
    }

    /**
     * Same split as handleCardData: no shops gives TYPE_DODO, one gives TYPE_SHOP with that shop
     * as content, and more give TYPE_SHOPS with the list.
     */
    private int handleShopData(JSONObject data) {
        int viewType;
        JSONArray shopArray = data.getJSONArray("shopList");
        List<ShopEntity> shopList = null;
        if (shopArray != null) {
            shopList = JSONArray.parseArray(shopArray.toJSONString(), ShopEntity.class);
        }

        int size = shopList == null ? 0 : shopList.size();
        if (size <= 0) {
            viewType = TYPE_DODO;
        } else if (size == 1) {
            viewType = TYPE_SHOP;
            content = shopList.get(0);
        } else {
            viewType = TYPE_SHOPS;
            content = shopList;
        }

        return viewType;
    }
}
