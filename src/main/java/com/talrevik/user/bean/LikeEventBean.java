/*
 * The like event; it adds nothing to GiftEventBean's fields.
 */
package com.talrevik.user.bean;

public class LikeEventBean extends GiftEventBean {
}
