/*
 * The invite event; it adds nothing to GiftEventBean's fields.
 */
package com.talrevik.user.bean;

public class InviteEventBean extends GiftEventBean {
}
