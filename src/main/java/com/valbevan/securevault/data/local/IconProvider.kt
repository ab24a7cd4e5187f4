/*
 * Holds four lookup tables that turn display names or small integers into Android resource ids:
 * category names to drawables, the integers 1–14 to color resources, service titles to drawables,
 * and field titles to drawables. The tables are filled once, in the init block, the first time the
 * object is touched, and are read by plain key lookup. A key spelled any other way (case, spacing)
 * finds nothing, and a HashMap get then returns null. The category and field keys are the same
 * strings that PredefinedData seeds and that the version 3 migration writes.
 */
package com.valbevan.securevault.data.local

import com.valbevan.securevault.R

import java.util.HashMap

object IconProvider {
    /**
     * Keys are exactly the fourteen predefined category names, so a category name made by the user
     * has no entry here.
     */
    val categoryIcons = HashMap<String, Int>()
    /**
     * Keyed by the integers 1 through 14 rather than by name; that is the same count as the
     * predefined categories, but nothing here ties a number to a particular category.
     */
    val categoryColors = HashMap<Int, Int>()
    /**
     * Service titles to logo drawables; keys capitalise only the first letter (e.g. "Youtube",
     * "Linkedin"), so a title typed as "YouTube" gets no hit.
     */
    val titleIcons = HashMap<String, Int>()
    /**
     * Keys match the seven predefined field master titles, including the spaced forms "Web URL"
     * and "Mobile No".
     */
    val fieldIcons = HashMap<String, Int>()

    /**
     * Runs once on first access to the object, so every table is complete before any caller can
     * read it.
     */
    init {
        // Map Category icons
        categoryIcons["Banking"] = R.drawable.ic_category_banking
        categoryIcons["Social Media"] = R.drawable.ic_category_social_media
        categoryIcons["Mail"] = R.drawable.ic_category_mail
        categoryIcons["Travel"] = R.drawable.ic_category_travel
        categoryIcons["Shopping"] = R.drawable.ic_category_shopping
        categoryIcons["Education"] = R.drawable.ic_category_education
        categoryIcons["Business"] = R.drawable.ic_category_business
        categoryIcons["Storage"] = R.drawable.ic_category_storage
        categoryIcons["Services"] = R.drawable.ic_category_services
        // The key is "Blogs & Notes", the name the migration gives the old "Note" category, so
        // renamed rows still find their icon.
        categoryIcons["Blogs & Notes"] = R.drawable.ic_category_notes
        categoryIcons["Others"] = R.drawable.ic_category_others
        categoryIcons["Personal ID"] = R.drawable.ic_category_personal_id
        categoryIcons["Health Care"] = R.drawable.ic_category_healthcare
        categoryIcons["Entertainment"] = R.drawable.ic_category_entertainment

        // Map Category colors
        categoryColors[1] = R.color.categoryColor1
        categoryColors[2] = R.color.categoryColor2
        categoryColors[3] = R.color.categoryColor3
        categoryColors[4] = R.color.categoryColor4
        categoryColors[5] = R.color.categoryColor5
        categoryColors[6] = R.color.categoryColor6
        categoryColors[7] = R.color.categoryColor7
        categoryColors[8] = R.color.categoryColor8
        categoryColors[9] = R.color.categoryColor9
        categoryColors[10] = R.color.categoryColor10
        categoryColors[11] = R.color.categoryColor11
        categoryColors[12] = R.color.categoryColor12
        categoryColors[13] = R.color.categoryColor13
        categoryColors[14] = R.color.categoryColor14

        // Map Field
        fieldIcons["Username"] = R.drawable.ic_field_username
        fieldIcons["Password"] = R.drawable.ic_field_password
        fieldIcons["Pin"] = R.drawable.ic_field_pin
        fieldIcons["Notes"] = R.drawable.ic_field_notes
        fieldIcons["Email"] = R.drawable.ic_field_email
        fieldIcons["Web URL"] = R.drawable.ic_field_website
        fieldIcons["Mobile No"] = R.drawable.ic_field_mobile

        // Map Service
        titleIcons["Facebook"] = R.drawable.ic_title_facebook
        titleIcons["Gmail"] = R.drawable.ic_title_gmail
        titleIcons["Instagram"] = R.drawable.ic_title_instagram
        titleIcons["Youtube"] = R.drawable.ic_title_youtube
        titleIcons["Twitter"] = R.drawable.ic_title_twitter
        titleIcons["Wikipedia"] = R.drawable.ic_title_wikipedia
        titleIcons["Spotify"] = R.drawable.ic_title_spotify
        titleIcons["Wordpress"] = R.drawable.ic_title_wordpress
        titleIcons["Quora"] = R.drawable.ic_title_quora
        titleIcons["Medium"] = R.drawable.ic_title_medium
        titleIcons["Amazon"] = R.drawable.ic_title_amazon
        titleIcons["Whatsapp"] = R.drawable.ic_title_whatsapp
        titleIcons["Vimeo"] = R.drawable.ic_title_vimeo
        titleIcons["Soundcloud"] = R.drawable.ic_title_soundcloud
        titleIcons["Linkedin"] = R.drawable.ic_title_linkedin
        titleIcons["Foursquare"] = R.drawable.ic_title_foursquare
        titleIcons["Envato"] = R.drawable.ic_title_envato
        titleIcons["Skype"] = R.drawable.ic_title_skype
        titleIcons["Dropbox"] = R.drawable.ic_title_dropbox
        titleIcons["Box"] = R.drawable.ic_title_box
        titleIcons["Tumblr"] = R.drawable.ic_title_tumblr
        titleIcons["Reddit"] = R.drawable.ic_title_reddit
        titleIcons["Pinterest"] = R.drawable.ic_title_pinterest
        titleIcons["Paypal"] = R.drawable.ic_title_paypal
        titleIcons["Dribbble"] = R.drawable.ic_title_dribbble
        titleIcons["Behance"] = R.drawable.ic_title_behance
        titleIcons["Deviantart"] = R.drawable.ic_title_deviantart
        titleIcons["Android"] = R.drawable.ic_title_android
        titleIcons["Apple"] = R.drawable.ic_title_apple
        titleIcons["Microsoft"] = R.drawable.ic_title_microsoft
        titleIcons["Windows"] = R.drawable.ic_title_windows
        titleIcons["Outlook"] = R.drawable.ic_title_outlook
        titleIcons["Stackoverflow"] = R.drawable.ic_title_stackoverflow
        titleIcons["Adobe"] = R.drawable.ic_title_adobe
        titleIcons["Netflix"] = R.drawable.ic_title_netflix
        titleIcons["Slack"] = R.drawable.ic_title_slack
        titleIcons["Trello"] = R.drawable.ic_title_trello
        titleIcons["Yahoo"] = R.drawable.ic_title_yahoo
        titleIcons["Uber"] = R.drawable.ic_title_uber
        titleIcons["Github"] = R.drawable.ic_title_github
        titleIcons["Office"] = R.drawable.ic_title_office
    }
}
