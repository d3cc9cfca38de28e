/*
 * Runs the app's full data update against the local server through the CentreServerSupport rule.
 * It checks what the update broadcasts, what the data sources then hold and the dates saved in
 * CentrePrefs. Each test gets its own copy of the server's data, so a file changed or deleted in
 * one test is back for the next. A sync both asks the app to update and runs the services it
 * started, so the results are in place when sync returns.
 */
package com.elsalia.rivetoile.centre.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elsalia.rivetoile.centre.model.ActuDataSource;
import com.elsalia.rivetoile.centre.model.BoutiqueDataSource;
import com.elsalia.rivetoile.centre.model.CarteFidelite;
import com.elsalia.rivetoile.centre.model.CarteFideliteDataSource;
import com.elsalia.rivetoile.centre.model.CentrePrefs;
import com.elsalia.rivetoile.centre.model.ConfigDataSource;
import com.elsalia.rivetoile.centre.model.OuvertureDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CentreServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The rule starts the server and the broadcast capture before each test and stops the server
     * after it.
     */
    @Rule
    public final CentreServerSupport server = new CentreServerSupport();

    @Test
    public void updateAllDatasStoresEachKindSavesTheServerDateAndBroadcasts() {
        server.sync();
        // Compared as sets, so the order in which the services finish and any repeats don't
        // matter; the image and PDF download actions are registered by the rule but not expected
        // here.
        assertEquals(new HashSet<>(Arrays.asList("UPDATE_CONFIG", "UPDATE_INFOS_PRATIQUES", "UPDATE_CARTE_CADEAU",
                "UPDATE_CARTE_FIDELITE", "UPDATE_SERVICES", "UPDATE_ACTU", "UPDATE_BOUTIQUE", "UPDATE_OUVERTURE")),
                new HashSet<>(server.actions()));
        assertNotNull(CentrePrefs.getLastDateUpdateBoutique(application));
        assertNotNull(CentrePrefs.getLastDateUpdateConfig(application));

        ActuDataSource actus = new ActuDataSource(application);
        actus.open();
        // Centre 1 of the server data is expected to give three published news here, and ten
        // published shops below, nine of them on the home list.
        assertEquals(3, actus.getAllActus(1L).size());
        // Records of another centre never come.
        assertNull(actus.getActu(5L));
        actus.close();
        BoutiqueDataSource boutiques = new BoutiqueDataSource(application);
        boutiques.open();
        assertEquals(10, boutiques.getAllBoutiques(1L, false).size());
        assertEquals(9, boutiques.getAllBoutiquesForHome(1L).size());
        assertNull(boutiques.getBoutique(11L));
        boutiques.close();
        ConfigDataSource configs = new ConfigDataSource(application);
        configs.open();
        assertEquals(Long.valueOf(1), configs.getLastConfig(1L).getConId());
        configs.close();
        OuvertureDataSource ouvertures = new OuvertureDataSource(application);
        ouvertures.open();
        assertEquals("Ouverture exceptionnelle", ouvertures.getLastOuverture(1L).getOuvTexte1());
        ouvertures.close();
    }

    @Test
    public void aSecondRunAsksFromTheSavedDateAndOnlyAChangedRecordComesBack() throws Exception {
        server.sync();
        // Cleared so that only the second run's broadcasts count; none are expected, since nothing
        // is newer than the saved dates.
        server.broadcasts.clear();
        server.sync();
        assertTrue(server.actions().isEmpty());

        File boutiques = new File(server.folder, "data/boutiques.jsonl");
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(boutiques.toPath(), StandardCharsets.UTF_8)) {
            // Only the Fnac line changes: its name, and its update stamp, pushed far past the
            // saved date so that the next query by date returns it.
            lines.add(!line.contains("\"bou_name\":\"Fnac\"") ? line : line.replace("Fnac", "Fnac Livres")
                    .replaceAll("\"bou_update\":\"[^\"]*\"", "\"bou_update\":\"2099-01-01 00:00:00\""));
        }
        Files.write(boutiques.toPath(), lines, StandardCharsets.UTF_8);
        server.sync();
        assertEquals(Arrays.asList("UPDATE_BOUTIQUE"), server.actions());
        BoutiqueDataSource source = new BoutiqueDataSource(application);
        source.open();
        assertEquals("Fnac Livres", source.getBoutique(2L).getBouName());
        // Still ten shops: the changed record replaces shop 2 rather than adding one.
        assertEquals(10, source.getAllBoutiques(1L, false).size());
        source.close();
    }

    @Test
    public void aPdfThatTheServerDoesNotHaveSendsFalseAndSavesNothing() {
        server.sync();
        // Removes reglement.pdf from this test's server copy before the card's download is
        // requested.
        new File(server.folder, "files/reglement.pdf").delete();
        CarteFideliteDataSource cartes = new CarteFideliteDataSource(application);
        cartes.open();
        CarteFidelite carte = cartes.getLastCarteFidelite(1L);
        cartes.close();
        DownloadIntentService.startActionOnDownloadPDFCarteFidelite(application, carte);
        AppHost.runStartedServices(application);

        Intent result = server.broadcasts.get(server.broadcasts.size() - 1);
        assertEquals(BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_CARTE_FIDELITE, result.getAction());
        // The default of true makes a missing extra fail this check, just as a true value would.
        assertFalse(result.getBooleanExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT, true));
        assertFalse(carte.getCarBtn1PdfLocalPath(application).exists());
        cartes.open();
        assertFalse(cartes.getCarteFidelite(1L).getCarBtn1PdfAvailable());
        cartes.close();
    }
}
