/*
 * Exercises the centre model's local data sources on Robolectric. Server-shaped JSON records are
 * built by the helpers, turned into model objects by JsonHelper, written through a data source and
 * read back. Each data source is opened before use and closed at the end of its block. The tests
 * fix which rows each query returns: published rows of the centre asked for, in a set order, with
 * a limit, home places, favourites and time windows.
 */
package com.elsalia.rivetoile.centre.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elsalia.libs.utils.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Robolectric's application for the running test; the data sources open their storage through
     * it, and the last test expects its table empty at the start.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Formats the current time plus offsetMs in the server's date format, so the opening windows
     * move with the clock; for example -3600000 gives one hour ago.
     */
    private static String server(long offsetMs) {
        return DateUtils.getDateToStringServer(new Date(System.currentTimeMillis() + offsetMs));
    }

    /**
     * Builds a news record of centre 1 as the server sends it; only id, order and publish flag
     * vary, and a caller can overwrite any key afterwards, as the put of act_cen_id to 2 does
     * below.
     */
    private static JSONObject actu(long id, int order, int publish) throws Exception {
        return new JSONObject().put("act_id", id).put("act_dist_id", 3).put("act_cen_id", 1)
                .put("act_name", "Actu " + id).put("act_html", "<p>texte</p>").put("act_image", "a.png")
                .put("act_from_date", "2026-01-01 00:00:00").put("act_till_date", "2026-12-31 00:00:00")
                .put("act_publish", publish).put("act_insert", "2026-01-01 10:00:00")
                .put("act_update", "2026-01-02 10:00:00").put("act_order", order).put("act_url", "http://localhost/" + id);
    }

    /**
     * Builds a shop record of centre 1; home is an Object so a caller can pass a number or
     * JSONObject.NULL for a shop with no home place.
     */
    private static JSONObject boutique(long id, String name, Object home, int publish) throws Exception {
        return new JSONObject().put("bou_id", id).put("bou_dist_id", 2).put("bou_cen_id", 1).put("bou_name", name)
                .put("bou_meta_title", "t").put("bou_meta_description", "d").put("bou_shop_intro", "<p>intro</p>")
                .put("bou_loyal_prog_available", "0").put("bou_loyal_prog_text", "")
                .put("bou_monday_open", "10:00").put("bou_monday_close", "19:00")
                .put("bou_tuesday_open", "10:00").put("bou_tuesday_close", "19:00")
                .put("bou_wednesday_open", "10:00").put("bou_wednesday_close", "19:00")
                .put("bou_thursday_open", "10:00").put("bou_thursday_close", "19:00")
                .put("bou_friday_open", "10:00").put("bou_friday_close", "20:00")
                .put("bou_saturday_open", "09:30").put("bou_saturday_close", "20:00")
                .put("bou_sunday_open", "").put("bou_sunday_close", "")
                .put("bou_address", "Niveau 1").put("bou_image", "b.png").put("bou_shop_image", "l.png")
                .put("bou_right_column", "").put("bou_tel", "0102030405").put("bou_publish", publish)
                .put("bou_insert", "2026-01-01 10:00:00").put("bou_update", "2026-01-02 10:00:00").put("bou_home", home);
    }

    /**
     * One round trip per kind: each create is expected to return an object equal to the one it was
     * given, and a read after an update is expected to show the new values.
     */
    @Test
    public void serverRecordsGoThroughJsonHelperIntoEachDataSourceAndBack() throws Exception {
        ActuDataSource actus = new ActuDataSource(context);
        actus.open();
        Actu actu = JsonHelper.jsonActuToActu(actu(7, 1, 1));
        assertEquals(actu, actus.createActu(actu));
        actu.setActName("Changée");
        actus.updateActu(actu);
        assertEquals("Changée", actus.getActu(7L).getActName());
        // The till date string is expected back as the same Date that DateUtils parses from that
        // string.
        assertEquals(DateUtils.getDateFromString("2026-12-31 00:00:00"), actus.getActu(7L).getActTillDate());
        actus.close();

        BoutiqueDataSource boutiques = new BoutiqueDataSource(context);
        boutiques.open();
        Boutique boutique = JsonHelper.jsonBoutiqueToBoutique(boutique(4, "Zèbre", 1, 1));
        Boutique stored = boutiques.createBoutique(boutique);
        assertEquals(boutique, stored);
        // Friday opens at 10:00 and closes at 20:00, so this checks that the opening column, not
        // the closing one, is read back.
        assertEquals("10:00", stored.getBouFridayOpen());
        boutiques.close();

        InfoPratiqueDataSource infos = new InfoPratiqueDataSource(context);
        infos.open();
        InfoPratique info = JsonHelper.jsonInfosPratiquesToInfosPratiques(new JSONObject()
                .put("inf_id", 1).put("inf_cen_id", 1).put("inf_tel", "0100000000").put("inf_plan_pdf", "plan.pdf")
                .put("inf_link_adresse_gmap_android", "geo:0,0").put("inf_update", "2026-01-02 10:00:00"));
        assertEquals(info, infos.createInfoPratique(info));
        // Flags the plan PDF as available, then rewrites the record with true as second argument;
        // the later read is expected to still show the flag set.
        infos.setPlanPdfAvailableInfoPratique(1L, true);
        infos.updateInfoPratique(info, true);
        assertTrue(infos.getLastInfoPratique(1L).getInfPlanPdfAvailable());
        infos.close();

        CarteFideliteDataSource cartes = new CarteFideliteDataSource(context);
        cartes.open();
        CarteFidelite carte = JsonHelper.jsonCarteFideliteToCarteFidelite(new JSONObject()
                .put("car_id", 2).put("car_cen_id", 1).put("car_btn1_pdf", "carte.pdf").put("car_btn2_url", "http://localhost/"));
        assertEquals(carte, cartes.createCarteFidelite(carte));
        // The local name is expected as fileCF-, the card id 2, a dash, then the server's PDF name
        // carte.pdf.
        assertEquals("fileCF-2-carte.pdf", cartes.getLastCarteFidelite(1L).getCarBtn1PdfLocalName());
        cartes.close();

        ConfigDataSource configs = new ConfigDataSource(context);
        configs.open();
        Config config = JsonHelper.jsonConfigToConfig(new JSONObject()
                .put("con_id", 1).put("con_cen_id", 1).put("con_url_mention", "http://localhost/mentions"));
        assertEquals(config, configs.createConfig(config));
        configs.close();
    }

    /**
     * Four news: ids 1 and 2 are published in centre 1 with orders 3 and 1, id 3 is unpublished,
     * and id 4 is in centre 2. The list should hold 2 then 1, ascending by order, with the other
     * two left out.
     */
    @Test
    public void getAllActusKeepsThePublishedNewsInTheirOrderAndHonoursTheLimit() throws Exception {
        ActuDataSource actus = new ActuDataSource(context);
        actus.open();
        actus.createActu(JsonHelper.jsonActuToActu(actu(1, 3, 1)));
        actus.createActu(JsonHelper.jsonActuToActu(actu(2, 1, 1)));
        actus.createActu(JsonHelper.jsonActuToActu(actu(3, 2, 0)));
        actus.createActu(JsonHelper.jsonActuToActu(actu(4, 4, 1).put("act_cen_id", 2)));
        List<Long> ids = new ArrayList<>();
        for (Actu a : actus.getAllActus(1L)) {
            ids.add(a.getActId());
        }
        assertEquals("[2, 1]", ids.toString());
        // The String "1" limits the list to a single row.
        assertEquals(1, actus.getAllActus(1L, "1").size());
        // The last news of the centre is its newest, published or not.
        assertEquals(Long.valueOf(3), actus.getLastActu(1L).getActId());
        actus.close();
    }

    /**
     * Shops beta, Alpha, Gamma and Delta carry home places 2, none, 1 and 3; Delta alone is
     * unpublished.
     */
    @Test
    public void boutiquesForHomeFavouritesAndUnpublished() throws Exception {
        BoutiqueDataSource boutiques = new BoutiqueDataSource(context);
        boutiques.open();
        boutiques.createBoutique(JsonHelper.jsonBoutiqueToBoutique(boutique(1, "beta", 2, 1)));
        boutiques.createBoutique(JsonHelper.jsonBoutiqueToBoutique(boutique(2, "Alpha", JSONObject.NULL, 1)));
        boutiques.createBoutique(JsonHelper.jsonBoutiqueToBoutique(boutique(3, "Gamma", 1, 1)));
        boutiques.createBoutique(JsonHelper.jsonBoutiqueToBoutique(boutique(4, "Delta", 3, 0)));
        boutiques.setFavorisToBoutique(3L, true);

        List<Boutique> all = boutiques.getAllBoutiques(1L, false);
        assertEquals(3, all.size());
        // Alpha, beta, Gamma in that order means names are compared without case: by raw char
        // codes the capital G of Gamma would sort before the small b of beta.
        assertEquals("Alpha", all.get(0).getBouName());
        assertEquals("beta", all.get(1).getBouName());

        List<Boutique> home = boutiques.getAllBoutiquesForHome(1L);
        // The home list holds Gamma (place 1) then beta (place 2): Alpha has no home place and
        // Delta is unpublished.
        assertEquals(2, home.size());
        assertEquals("Gamma", home.get(0).getBouName());

        List<Boutique> favourites = boutiques.getAllBoutiques(1L, true);
        assertEquals(1, favourites.size());
        assertEquals(Long.valueOf(3), favourites.get(0).getBouId());

        // A server refresh keeps the favourite set on the device.
        boutiques.updateBoutique(JsonHelper.jsonBoutiqueToBoutique(boutique(3, "Gamma 2", 1, 1)), true);
        assertTrue(boutiques.getBoutique(3L).getBouFavoris());

        // A shop read without home order and written back stays off the home list.
        boutiques.updateBoutique(boutiques.getBoutique(2L), false);
        assertEquals(2, boutiques.getAllBoutiquesForHome(1L).size());
        // A shop whose publish flag is unset is stored, and updated, as unpublished.
        Boutique unset = JsonHelper.jsonBoutiqueToBoutique(boutique(5, "Epsilon", JSONObject.NULL, 1));
        unset.setBouPublish(null);
        boutiques.createBoutique(unset);
        boutiques.updateBoutique(unset, true);
        // Three, not four: Epsilon stays out of the published list after both the create and the
        // update.
        assertEquals(3, boutiques.getAllBoutiques(1L, false).size());
        boutiques.close();
    }

    /**
     * Each opening is a window from ouv_start to ouv_end; only a published one whose window
     * contains now should be returned.
     */
    @Test
    public void getLastOuvertureTakesOnlyTheOpeningWhoseWindowHoldsNow() throws Exception {
        long hour = 3600 * 1000L;
        OuvertureDataSource ouvertures = new OuvertureDataSource(context);
        ouvertures.open();
        // An empty table gives null rather than an exception.
        assertNull(ouvertures.getLastOuverture(1L));
        ouvertures.createOuverture(JsonHelper.jsonOuvertureToOuverture(new JSONObject().put("ouv_id", 1).put("ouv_cen_id", 1)
                .put("ouv_texte1", "Passée").put("ouv_start", server(-48 * hour)).put("ouv_end", server(-24 * hour)).put("ouv_publish", 1)));
        ouvertures.createOuverture(JsonHelper.jsonOuvertureToOuverture(new JSONObject().put("ouv_id", 2).put("ouv_cen_id", 1)
                .put("ouv_texte1", "Cachée").put("ouv_start", server(-hour)).put("ouv_end", server(hour)).put("ouv_publish", 0)));
        ouvertures.createOuverture(JsonHelper.jsonOuvertureToOuverture(new JSONObject().put("ouv_id", 3).put("ouv_cen_id", 1)
                .put("ouv_texte1", "Future").put("ouv_start", server(hour)).put("ouv_end", server(2 * hour)).put("ouv_publish", 1)));
        // The past, hidden and future openings each fail one condition, so the result is still
        // null.
        assertNull(ouvertures.getLastOuverture(1L));
        ouvertures.createOuverture(JsonHelper.jsonOuvertureToOuverture(new JSONObject().put("ouv_id", 4).put("ouv_cen_id", 1)
                .put("ouv_texte1", "Nocturne").put("ouv_start", server(-hour)).put("ouv_end", server(hour)).put("ouv_publish", 1)));
        assertEquals("Nocturne", ouvertures.getLastOuverture(1L).getOuvTexte1());
        ouvertures.close();
    }
}
