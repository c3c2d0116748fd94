package com.calriria.dabaiyl.doctor.entity;

/**
 * One action button of the chat's function grid (camera, album, voice call, video call).
 */
public class ChatSetting {
    // action id: 0 camera, 1 album, 3 voice call, 4 video call; the grid is sorted by it
    public int id;
    // label under the icon
    public String name;
    // drawable resource of the icon
    public int icon;

    public ChatSetting(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
