package com.cynolor.kquestions.entity;

/**
 * The favourites JSON as read back from the COLLECTIONCACHE entry; the same shape as FavBean.
 */
public class CollectionBean extends FavBean {
}
