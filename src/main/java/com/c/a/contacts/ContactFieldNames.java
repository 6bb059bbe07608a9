package com.c.a.contacts;

public final class ContactFieldNames {
    // Phone and email field names are kept in separate arrays, each paired
    // with an array of the matching type field names.
    public static final String[] phoneFields = { "phone", "secondary_phone", "tertiary_phone" };
    public static final String[] phoneTypeFields = { "phone_type", "secondary_phone_type", "tertiary_phone_type" }; 
    
    public static final String[] emailFields = { "email", "secondary_email", "tertiary_email" };
    public static final String[] emailTypeFields = { "email_type", "secondary_email_type", "tertiary_email_type" };    
}
