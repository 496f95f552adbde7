package com.dalrirex.virtualdiary.interfaces;

import com.dalrirex.virtualdiary.objects.ObjectUser;

public interface OnDataUserUpdatedListener {
    /**
     * No enum limits status; its meaning is set by the callers.
     */
    void onUserUpdated(ObjectUser objectUser, int status);
}
