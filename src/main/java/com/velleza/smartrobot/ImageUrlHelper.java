package com.velleza.smartrobot;

import android.net.Uri;
import android.text.TextUtils;

import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;

/**
 * Address of an image kept on the robot server (a user's or a student's photo): the server's
 * {@code mobileservice.asmx/getMobileImagebyName} fetches it by its name (the photo name or the person's id).
 */
public class ImageUrlHelper {

    private ImageUrlHelper() {
    }

    /** The image's URL; a value that is already a URL is returned as it is, an empty one gives null. */
    public static String getImageUrl(String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            return null;
        }
        if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
            return imageName;
        }
        return VellezaConfig.getServerAddress() + "/server/mobileservice.asmx/" + Api.getMobileImagebyName.name()
                + "?name=" + Uri.encode(imageName);
    }
}
