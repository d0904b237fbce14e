/*
 * Keeps one static, in-memory chat list, seeded at index 0 with a default ChatEntity, to which
 * user and bot messages are appended in order.
 */
package com.gartafen.quan.manager;

import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.entity.ShopEntity;

import java.util.ArrayList;

/**
 * Chat manager
 */
public class ChatManager {

    private static final ArrayList<ChatEntity> chatList = new ArrayList<>();
    // 首次进入消息是否已被加入
    public static boolean isAddFirstChat = false;

    static {
        chatList.add(new ChatEntity());
    }

    public static void addChat(ChatEntity chat) {
        chatList.add(chat);
    }

    public static void addUserChat(String text) {
        ChatEntity chat = new ChatEntity(ChatEntity.TYPE_USER);
        chat.setMessage(text);

        addChat(chat);
    }

    public static void addDoDoChat(String message, ArrayList<ShopEntity> shopList) {
        ChatEntity chat = new ChatEntity(ChatEntity.TYPE_DODO);
        chat.setMessage(message);
        chat.setContent(shopList);

        addChat(chat);
    }

    public static void addDoDoChat(String message) {
        addDoDoChat(message, null);
    }

    public static ArrayList<ChatEntity> getChatList() {
        return chatList;
    }

    public static boolean isEmpty() {
        // A size of 1 means only the seed entry, so real messages start at index 1.
        return chatList.size() <= 1;
    }

    public static int getLastPosition() {
        // Index of the newest entry, or 0 when only the seed is present.
        return chatList.size() - 1;
    }
}
