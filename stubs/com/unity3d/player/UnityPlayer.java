// Stand-in for the Unity engine's player (the engine is not rebuilt here): records and prints each message.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (messages) {
            messages.add(new String[] {gameObject, methodName, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + " " + message);
    }
}
