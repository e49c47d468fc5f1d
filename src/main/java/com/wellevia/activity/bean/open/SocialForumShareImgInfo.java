package com.wellevia.activity.bean.open;

/**
 * The image a pending community share carries.
 */
public class SocialForumShareImgInfo {
}
