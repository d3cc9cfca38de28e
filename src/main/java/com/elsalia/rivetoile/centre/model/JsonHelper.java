/*
 * Builds model objects from JSON objects, with one static converter per model type: info pratique,
 * gift card, loyalty card, services, config, news item, shop and opening period. Every converter
 * follows the same path. It creates an empty model, returns it unchanged unless the type's id key
 * is present and non-null, and otherwise copies each key through the matching setter. Date columns
 * are stored twice: once as the raw string and once as the value DateUtils.getDateFromString
 * parses from it. No state is shared between calls, so the methods may be called in any order.
 */
package com.elsalia.rivetoile.centre.model;

import android.text.TextUtils;

import com.elsalia.libs.utils.DateUtils;

import org.json.JSONObject;

/**
 * Holds only static methods and keeps no fields, so each call depends solely on the JSONObject
 * passed in.
 */
public class JsonHelper {

    /**
     * Never returns null. If the input lacks "inf_id" or holds JSON null there, the result is a
     * freshly constructed InfoPratique with no setter called. A null argument throws
     * NullPointerException at the first json.has call.
     */
    public static InfoPratique jsonInfosPratiquesToInfosPratiques(JSONObject json){

        InfoPratique infoPratique = new InfoPratique();

        // JSONObject.isNull is true both for an absent key and for JSON null, so every optional
        // field below becomes null in either case rather than an empty string or 0.
        if(json.has("inf_id") && !json.isNull("inf_id")) {
            infoPratique.setInfId(json.optLong("inf_id"));
            // The ternary mixes a primitive long with null, so the result is boxed and a missing
            // centre id arrives as null instead of 0. A value that is neither a number nor a
            // numeric string still makes optLong fall back to 0.
            infoPratique.setInfCenId((!json.isNull("inf_cen_id")) ? json.optLong("inf_cen_id") : null);
            infoPratique.setInfImage((!json.isNull("inf_image")) ? json.optString("inf_image") : null);
            infoPratique.setInfTitreParking((!json.isNull("inf_titre_parking")) ? json.optString("inf_titre_parking") : null);
            infoPratique.setInfSavoirPlusParking((!json.isNull("inf_savoir_plus_parking")) ? json.optString("inf_savoir_plus_parking") : null);
            infoPratique.setInfHtml((!json.isNull("inf_html")) ? json.optString("inf_html") : null);
            infoPratique.setInfTel((!json.isNull("inf_tel")) ? json.optString("inf_tel") : null);
            infoPratique.setInfAdresse((!json.isNull("inf_adresse")) ? json.optString("inf_adresse") : null);
            infoPratique.setInfLinkAdresse((!json.isNull("inf_link_adresse")) ? json.optString("inf_link_adresse") : null);
            infoPratique.setInfEmail((!json.isNull("inf_email")) ? json.optString("inf_email") : null);
            infoPratique.setInfSite((!json.isNull("inf_site")) ? json.optString("inf_site") : null);
            infoPratique.setInfSiteUrl((!json.isNull("inf_site_url")) ? json.optString("inf_site_url") : null);
            infoPratique.setInfPlan((!json.isNull("inf_plan")) ? json.optString("inf_plan") : null);
            infoPratique.setInfSavoirPlusPlan((!json.isNull("inf_savoir_plus_plan")) ? json.optString("inf_savoir_plus_plan") : null);
            infoPratique.setInfPlanPdf((!json.isNull("inf_plan_pdf")) ? json.optString("inf_plan_pdf") : null);
            infoPratique.setInfImageDetailParking((!json.isNull("inf_image_detail_parking")) ? json.optString("inf_image_detail_parking") : null);
            infoPratique.setInfHtmlDetailParking((!json.isNull("inf_html_detail_parking")) ? json.optString("inf_html_detail_parking") : null);

            // The raw string must be set before the next line, because that line reads it back
            // through the getter to decide whether to parse.
            infoPratique.setInfInsertBdd((!json.isNull("inf_insert")) ? json.optString("inf_insert") : null);
            // TextUtils.isEmpty is true for null and for "", so a missing or empty insert date
            // leaves the parsed date field untouched. For example, "inf_insert": "" stores "" as
            // the raw value and skips DateUtils entirely.
            if(!TextUtils.isEmpty(infoPratique.getInfInsertBdd())) infoPratique.setInfInsert(DateUtils.getDateFromString(infoPratique.getInfInsertBdd()));
            infoPratique.setInfUpdateBdd((!json.isNull("inf_update")) ? json.optString("inf_update") : null);
            if(!TextUtils.isEmpty(infoPratique.getInfUpdateBdd())) infoPratique.setInfUpdate(DateUtils.getDateFromString(infoPratique.getInfUpdateBdd()));

            infoPratique.setInfTitreTransport((!json.isNull("inf_titre_transport")) ? json.optString("inf_titre_transport") : null);
            infoPratique.setInfSavoirPlusTransport((!json.isNull("inf_savoir_plus_transport")) ? json.optString("inf_savoir_plus_transport") : null);
            infoPratique.setInfImageDetailTransport((!json.isNull("inf_image_detail_transport")) ? json.optString("inf_image_detail_transport") : null);
            infoPratique.setInfHtmlDetailTransport((!json.isNull("inf_html_detail_transport")) ? json.optString("inf_html_detail_transport") : null);

            // Read last only by position. The fields are independent, so reordering these setters
            // changes nothing.
            infoPratique.setInfLinkAdresseGmapAndroid((!json.isNull("inf_link_adresse_gmap_android")) ? json.optString("inf_link_adresse_gmap_android") : null);
        }

        return infoPratique;
    }


    /**
     * Returns an empty CarteCadeau when "car_id" is absent or null. It reads the same "car_" key
     * names as jsonCarteFideliteToCarteFidelite, so the same JSON object fed to both yields
     * matching ids, images, titles and dates.
     */
    public static CarteCadeau jsonCarteCadeauToCarteCadeau(JSONObject json){

        CarteCadeau carteCadeau = new CarteCadeau();

        // The id guard decides between a fully populated object and a blank one. Callers cannot
        // tell "id missing" from a record whose other fields are all null except by inspecting the
        // id.
        if(json.has("car_id") && !json.isNull("car_id")) {
            carteCadeau.setCarId(json.optLong("car_id"));
            carteCadeau.setCarCenId((!json.isNull("car_cen_id")) ? json.optLong("car_cen_id") : null);
            carteCadeau.setCarImage((!json.isNull("car_image")) ? json.optString("car_image") : null);
            carteCadeau.setCarHtml((!json.isNull("car_html")) ? json.optString("car_html") : null);
            carteCadeau.setCarBtn1Titre((!json.isNull("car_btn1_titre")) ? json.optString("car_btn1_titre") : null);
            carteCadeau.setCarBtn1Soustitre((!json.isNull("car_btn1_soustitre")) ? json.optString("car_btn1_soustitre") : null);
            carteCadeau.setCarBtn1Url((!json.isNull("car_btn1_url")) ? json.optString("car_btn1_url") : null);
            carteCadeau.setCarBtn2Titre((!json.isNull("car_btn2_titre")) ? json.optString("car_btn2_titre") : null);
            carteCadeau.setCarBtn2Soustitre((!json.isNull("car_btn2_soustitre")) ? json.optString("car_btn2_soustitre") : null);
            carteCadeau.setCarBtn2Url((!json.isNull("car_btn2_url")) ? json.optString("car_btn2_url") : null);

            // Insert and update dates follow the store-raw-then-parse pattern. A parse happens
            // only when the stored string is non-empty.
            carteCadeau.setCarInsertBdd((!json.isNull("car_insert")) ? json.optString("car_insert") : null);
            if(!TextUtils.isEmpty(carteCadeau.getCarInsertBdd())) carteCadeau.setCarInsert(DateUtils.getDateFromString(carteCadeau.getCarInsertBdd()));
            carteCadeau.setCarUpdateBdd((!json.isNull("car_update")) ? json.optString("car_update") : null);
            if(!TextUtils.isEmpty(carteCadeau.getCarUpdateBdd())) carteCadeau.setCarUpdate(DateUtils.getDateFromString(carteCadeau.getCarUpdateBdd()));
        }

        return carteCadeau;
    }


    /**
     * Mirrors the gift-card converter key for key, except that the first button reads
     * "car_btn1_pdf" into setCarBtn1Pdf where the gift card reads "car_btn1_url".
     */
    public static CarteFidelite jsonCarteFideliteToCarteFidelite(JSONObject json){

        CarteFidelite carteFidelite = new CarteFidelite();

        if(json.has("car_id") && !json.isNull("car_id")) {
            carteFidelite.setCarId(json.optLong("car_id"));
            carteFidelite.setCarCenId((!json.isNull("car_cen_id")) ? json.optLong("car_cen_id") : null);
            carteFidelite.setCarImage((!json.isNull("car_image")) ? json.optString("car_image") : null);
            carteFidelite.setCarHtml((!json.isNull("car_html")) ? json.optString("car_html") : null);
            carteFidelite.setCarBtn1Titre((!json.isNull("car_btn1_titre")) ? json.optString("car_btn1_titre") : null);
            carteFidelite.setCarBtn1Soustitre((!json.isNull("car_btn1_soustitre")) ? json.optString("car_btn1_soustitre") : null);
            // This is the one field that differs from the gift-card mapping. A JSON object
            // carrying only "car_btn1_url" leaves this value null.
            carteFidelite.setCarBtn1Pdf((!json.isNull("car_btn1_pdf")) ? json.optString("car_btn1_pdf") : null);
            carteFidelite.setCarBtn2Titre((!json.isNull("car_btn2_titre")) ? json.optString("car_btn2_titre") : null);
            carteFidelite.setCarBtn2Soustitre((!json.isNull("car_btn2_soustitre")) ? json.optString("car_btn2_soustitre") : null);
            carteFidelite.setCarBtn2Url((!json.isNull("car_btn2_url")) ? json.optString("car_btn2_url") : null);

            carteFidelite.setCarInsertBdd((!json.isNull("car_insert")) ? json.optString("car_insert") : null);
            if(!TextUtils.isEmpty(carteFidelite.getCarInsertBdd())) carteFidelite.setCarInsert(DateUtils.getDateFromString(carteFidelite.getCarInsertBdd()));
            // As with the other models, a null or "" update string keeps the raw field as given
            // and leaves the parsed update date unset.
            carteFidelite.setCarUpdateBdd((!json.isNull("car_update")) ? json.optString("car_update") : null);
            if(!TextUtils.isEmpty(carteFidelite.getCarUpdateBdd())) carteFidelite.setCarUpdate(DateUtils.getDateFromString(carteFidelite.getCarUpdateBdd()));
        }

        return carteFidelite;
    }


    /**
     * The smallest converter: id, centre id, image, HTML and the two timestamp pairs. It returns
     * an empty Services when "ser_id" is absent or null.
     */
    public static Services jsonServicesToServices(JSONObject json){

        Services services = new Services();

        if(json.has("ser_id") && !json.isNull("ser_id")) {
            services.setSerId(json.optLong("ser_id"));
            services.setSerCenId((!json.isNull("ser_cen_id")) ? json.optLong("ser_cen_id") : null);
            services.setSerImage((!json.isNull("ser_image")) ? json.optString("ser_image") : null);
            services.setSerHtml((!json.isNull("ser_html")) ? json.optString("ser_html") : null);
            services.setSerInsertBdd((!json.isNull("ser_insert")) ? json.optString("ser_insert") : null);
            // Parsing reads back the value just stored. For input {"ser_id": 3, "ser_insert":
            // null}, the raw insert string is null and DateUtils is never called.
            if(!TextUtils.isEmpty(services.getSerInsertBdd())) services.setSerInsert(DateUtils.getDateFromString(services.getSerInsertBdd()));
            services.setSerUpdateBdd((!json.isNull("ser_update")) ? json.optString("ser_update") : null);
            if(!TextUtils.isEmpty(services.getSerUpdateBdd())) services.setSerUpdate(DateUtils.getDateFromString(services.getSerUpdateBdd()));
        }

        return services;
    }


    /**
     * Copies the configuration's link and identifier strings as-is, without validating URLs or
     * ids. The result is an empty Config when "con_id" is absent or null.
     */
    public static Config jsonConfigToConfig(JSONObject json){

        Config config = new Config();

        if(json.has("con_id") && !json.isNull("con_id")) {
            config.setConId(json.optLong("con_id"));
            config.setConCenId((!json.isNull("con_cen_id")) ? json.optLong("con_cen_id") : null);
            config.setConUrlCinema((!json.isNull("con_url_cinema")) ? json.optString("con_url_cinema") : null);
            config.setConFacebook((!json.isNull("con_facebook")) ? json.optString("con_facebook") : null);
            // optString turns a numeric JSON value into its text, so an id sent as a number still
            // arrives here as a String.
            config.setConFbid((!json.isNull("con_fbid")) ? json.optString("con_fbid") : null);
            config.setConTwitter((!json.isNull("con_twitter")) ? json.optString("con_twitter") : null);
            config.setConInsta((!json.isNull("con_insta")) ? json.optString("con_insta") : null);
            config.setConInsertBdd((!json.isNull("con_insert")) ? json.optString("con_insert") : null);
            if(!TextUtils.isEmpty(config.getConInsertBdd())) config.setConInsert(DateUtils.getDateFromString(config.getConInsertBdd()));
            config.setConUpdateBdd((!json.isNull("con_update")) ? json.optString("con_update") : null);
            if(!TextUtils.isEmpty(config.getConUpdateBdd())) config.setConUpdate(DateUtils.getDateFromString(config.getConUpdateBdd()));
            // These two fields are read after the dates, but nothing depends on that order.
            config.setConYoutube((!json.isNull("con_youtube")) ? json.optString("con_youtube") : null);
            config.setConUrlMention((!json.isNull("con_url_mention")) ? json.optString("con_url_mention") : null);
        }

        return config;
    }


    /**
     * Builds an Actu, including its visibility window from "act_from_date" and "act_till_date".
     * Those dates go through the same raw-then-parsed handling as the insert and update
     * timestamps.
     */
    public static Actu jsonActuToActu(JSONObject json){

        Actu actu = new Actu();

        if(json.has("act_id") && !json.isNull("act_id")) {
            actu.setActId(json.optLong("act_id"));
            // Two separate foreign ids are kept, and each is independently nullable.
            actu.setActDistId((!json.isNull("act_dist_id")) ? json.optLong("act_dist_id") : null);
            actu.setActCenId((!json.isNull("act_cen_id")) ? json.optLong("act_cen_id") : null);
            actu.setActName((!json.isNull("act_name")) ? json.optString("act_name") : null);
            actu.setActHtml((!json.isNull("act_html")) ? json.optString("act_html") : null);
            actu.setActImage((!json.isNull("act_image")) ? json.optString("act_image") : null);
            actu.setActFromDateBdd((!json.isNull("act_from_date")) ? json.optString("act_from_date") : null);
            // The from-date is parsed only when its raw string is non-empty. The till-date on the
            // next lines is handled the same way, so either end of the window can stay unset.
            if(!TextUtils.isEmpty(actu.getActFromDateBdd())) actu.setActFromDate(DateUtils.getDateFromString(actu.getActFromDateBdd()));
            actu.setActTillDateBdd((!json.isNull("act_till_date")) ? json.optString("act_till_date") : null);
            if(!TextUtils.isEmpty(actu.getActTillDateBdd())) actu.setActTillDate(DateUtils.getDateFromString(actu.getActTillDateBdd()));
            // The publish flag is true only when the key holds a value that optInt reads as
            // exactly 1. optInt also accepts the string "1", while absent, null, 0, 2 or a
            // non-numeric string all give false. For example, "act_publish": "1" gives true and
            // "act_publish": 2 gives false.
            actu.setActPublish(!json.isNull("act_publish") && json.optInt("act_publish") == 1);
            actu.setActInsertBdd((!json.isNull("act_insert")) ? json.optString("act_insert") : null);
            if(!TextUtils.isEmpty(actu.getActInsertBdd())) actu.setActInsert(DateUtils.getDateFromString(actu.getActInsertBdd()));
            actu.setActUpdateBdd((!json.isNull("act_update")) ? json.optString("act_update") : null);
            if(!TextUtils.isEmpty(actu.getActUpdateBdd())) actu.setActUpdate(DateUtils.getDateFromString(actu.getActUpdateBdd()));
            // The order is boxed like the ids, so a missing order becomes null rather than 0. Any
            // sorting code must handle null.
            actu.setActOrder((!json.isNull("act_order")) ? json.optInt("act_order") : null);
            actu.setActUrl((!json.isNull("act_url")) ? json.optString("act_url") : null);
        }

        return actu;
    }


    /**
     * The largest converter. It returns an empty Boutique when "bou_id" is absent or null, and
     * otherwise copies names, meta text, address, images, phone and per-day hours.
     */
    public static Boutique jsonBoutiqueToBoutique(JSONObject json){

        Boutique boutique = new Boutique();

        if(json.has("bou_id") && !json.isNull("bou_id")) {
            boutique.setBouId(json.optLong("bou_id"));
            boutique.setBouDistId((!json.isNull("bou_dist_id")) ? json.optLong("bou_dist_id") : null);
            boutique.setBouCenId((!json.isNull("bou_cen_id")) ? json.optLong("bou_cen_id") : null);
            boutique.setBouName((!json.isNull("bou_name")) ? json.optString("bou_name") : null);
            boutique.setBouMetaTitle((!json.isNull("bou_meta_title")) ? json.optString("bou_meta_title") : null);
            boutique.setBouMetaDescription((!json.isNull("bou_meta_description")) ? json.optString("bou_meta_description") : null);
            boutique.setBouShopIntro((!json.isNull("bou_shop_intro")) ? json.optString("bou_shop_intro") : null);
            // This value is kept as a string, not converted to a boolean like the publish flag. A
            // JSON 1 arrives as "1" and true arrives as "true".
            boutique.setBouLoyalProgAvailable((!json.isNull("bou_loyal_prog_available")) ? json.optString("bou_loyal_prog_available") : null);
            boutique.setBouLoyalProgText((!json.isNull("bou_loyal_prog_text")) ? json.optString("bou_loyal_prog_text") : null);
            // Opening and closing hours for each weekday are copied as raw strings with no time
            // parsing. Any format checks or comparisons happen wherever these getters are used.
            boutique.setBouMondayOpen((!json.isNull("bou_monday_open")) ? json.optString("bou_monday_open") : null);
            boutique.setBouMondayClose((!json.isNull("bou_monday_close")) ? json.optString("bou_monday_close") : null);
            boutique.setBouTuesdayOpen((!json.isNull("bou_tuesday_open")) ? json.optString("bou_tuesday_open") : null);
            boutique.setBouTuesdayClose((!json.isNull("bou_tuesday_close")) ? json.optString("bou_tuesday_close") : null);
            boutique.setBouWednesdayOpen((!json.isNull("bou_wednesday_open")) ? json.optString("bou_wednesday_open") : null);
            boutique.setBouWednesdayClose((!json.isNull("bou_wednesday_close")) ? json.optString("bou_wednesday_close") : null);
            boutique.setBouThursdayOpen((!json.isNull("bou_thursday_open")) ? json.optString("bou_thursday_open") : null);
            boutique.setBouThursdayClose((!json.isNull("bou_thursday_close")) ? json.optString("bou_thursday_close") : null);
            boutique.setBouFridayOpen((!json.isNull("bou_friday_open")) ? json.optString("bou_friday_open") : null);
            boutique.setBouFridayClose((!json.isNull("bou_friday_close")) ? json.optString("bou_friday_close") : null);
            boutique.setBouSaturdayOpen((!json.isNull("bou_saturday_open")) ? json.optString("bou_saturday_open") : null);
            boutique.setBouSaturdayClose((!json.isNull("bou_saturday_close")) ? json.optString("bou_saturday_close") : null);
            boutique.setBouSundayOpen((!json.isNull("bou_sunday_open")) ? json.optString("bou_sunday_open") : null);
            boutique.setBouSundayClose((!json.isNull("bou_sunday_close")) ? json.optString("bou_sunday_close") : null);
            boutique.setBouAddress((!json.isNull("bou_address")) ? json.optString("bou_address") : null);
            boutique.setBouImage((!json.isNull("bou_image")) ? json.optString("bou_image") : null);
            boutique.setBouShopImage((!json.isNull("bou_shop_image")) ? json.optString("bou_shop_image") : null);
            boutique.setBouRightColumn((!json.isNull("bou_right_column")) ? json.optString("bou_right_column") : null);
            boutique.setBouTel((!json.isNull("bou_tel")) ? json.optString("bou_tel") : null);
            // Uses the same rule as the other publish flags: only a value optInt reads as 1 counts
            // as published.
            boutique.setBouPublish(!json.isNull("bou_publish") && json.optInt("bou_publish") == 1);
            boutique.setBouInsertBdd((!json.isNull("bou_insert")) ? json.optString("bou_insert") : null);
            if(!TextUtils.isEmpty(boutique.getBouInsertBdd())) boutique.setBouInsert(DateUtils.getDateFromString(boutique.getBouInsertBdd()));
            boutique.setBouUpdateBdd((!json.isNull("bou_update")) ? json.optString("bou_update") : null);
            if(!TextUtils.isEmpty(boutique.getBouUpdateBdd())) boutique.setBouUpdate(DateUtils.getDateFromString(boutique.getBouUpdateBdd()));
            // Read as a nullable Integer, so an absent value can be told apart from 0, unlike the
            // publish flag above.
            boutique.setBouHome((!json.isNull("bou_home")) ? json.optInt("bou_home") : null);
        }

        return boutique;
    }


    /**
     * Builds an Ouverture whose start and end are parsed the same way as its timestamps. It
     * returns an empty Ouverture when "ouv_id" is absent or null.
     */
    public static Ouverture jsonOuvertureToOuverture(JSONObject json){

        Ouverture ouverture = new Ouverture();

        if(json.has("ouv_id") && !json.isNull("ouv_id")) {
            ouverture.setOuvId(json.optLong("ouv_id"));
            ouverture.setOuvCenId((!json.isNull("ouv_cen_id")) ? json.optLong("ouv_cen_id") : null);
            ouverture.setOuvTexte1((!json.isNull("ouv_texte1")) ? json.optString("ouv_texte1") : null);
            ouverture.setOuvTexte2((!json.isNull("ouv_texte2")) ? json.optString("ouv_texte2") : null);
            // For input {"ouv_id": 1, "ouv_start": "", "ouv_end": null}, the raw start is "", the
            // raw end is null, and neither parsed date is set.
            ouverture.setOuvStartBdd((!json.isNull("ouv_start")) ? json.optString("ouv_start") : null);
            if(!TextUtils.isEmpty(ouverture.getOuvStartBdd())) ouverture.setOuvStart(DateUtils.getDateFromString(ouverture.getOuvStartBdd()));
            ouverture.setOuvEndBdd((!json.isNull("ouv_end")) ? json.optString("ouv_end") : null);
            if(!TextUtils.isEmpty(ouverture.getOuvEndBdd())) ouverture.setOuvEnd(DateUtils.getDateFromString(ouverture.getOuvEndBdd()));
            // Published only when optInt yields 1, so a missing "ouv_publish" key means false.
            ouverture.setOuvPublish(!json.isNull("ouv_publish") && json.optInt("ouv_publish") == 1);
            ouverture.setOuvInsertBdd((!json.isNull("ouv_insert")) ? json.optString("ouv_insert") : null);
            if(!TextUtils.isEmpty(ouverture.getOuvInsertBdd())) ouverture.setOuvInsert(DateUtils.getDateFromString(ouverture.getOuvInsertBdd()));
            ouverture.setOuvUpdateBdd((!json.isNull("ouv_update")) ? json.optString("ouv_update") : null);
            if(!TextUtils.isEmpty(ouverture.getOuvUpdateBdd())) ouverture.setOuvUpdate(DateUtils.getDateFromString(ouverture.getOuvUpdateBdd()));
        }

        // As in every converter here, the returned object is new on each call and is never null.
        return ouverture;
    }
}
