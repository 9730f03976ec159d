/*
 * Exercises CRL loading and revocation checks around one shared state: the static map from
 * NetSignServer.getCRLs(), keyed by directory path and then by lower-cased file name. Background
 * loaders built by CRLDownLoaderFactory.generateFileCRL run under ThreadManager and fill that map,
 * and the tests poll it because the loading happens on another thread. Other tests check the
 * factory's parameter checks and the loader's failure log. They also check that a revoked signer
 * is refused whether its CRL is found, named otherwise or absent, and that three decoders read the
 * same distribution point name.
 */
package com.prirarix.netpay.infosec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.prirarix.netpay.infosec.netsigninterface.NetSignImplTest.CRLDIR;
import static com.prirarix.netpay.infosec.netsigninterface.NetSignImplTest.DATA;
import static com.prirarix.netpay.infosec.netsigninterface.NetSignImplTest.loadPfx;

import com.prirarix.netpay.infosec.netsigninterface.NetSignImpl;
import com.prirarix.netpay.infosec.netsigninterface.exceptions.InvalidCertificateException;
import com.prirarix.netpay.infosec.netsigninterface.util.TrustCerts;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CRLTest
{
    /**
     * The text is plain ASCII, so the default charset that getBytes uses gives the same bytes on
     * any platform.
     */
    static final byte PLAIN[] = "netpay".getBytes();

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so copied and written CRL
     * files never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loaderThreadLoadsTheDirectoryAgainAfterEachInterval() throws Exception
    {
        File dir = tmp.newFolder("crl");
        // The copy is named Crl1.crl but looked up below as crl1.crl, so the test expects the
        // loader to key files by their lower-cased name.
        Files.copy(new File(CRLDIR, "crl1.crl").toPath(), new File(dir, "Crl1.crl").toPath());
        // The loader runs on its own thread, so nothing is in the map yet when this call returns;
        // the 50 is the reload interval the factory accepts, while 0 is refused in
        // factoryRefusesBadParameters.
        ThreadManager.startTreads(new Runnable[] { CRLDownLoaderFactory.generateFileCRL(dir.getPath(), 50) });
        try
        {
            assertTrue(waitForCRL(dir.getPath(), "crl1.crl") instanceof X509CRL);
            // This file is added only after the first load has been seen, so it can appear in the
            // map only through a later pass of the loader.
            Files.copy(new File(CRLDIR, "crl1.crl").toPath(), new File(dir, "crl2.crl").toPath());
            assertTrue(waitForCRL(dir.getPath(), "crl2.crl") instanceof X509CRL);
        }
        finally
        {
            // Stopping the threads in finally keeps a failed assertion from leaving a loader
            // running and changing the shared CRL map under later tests.
            ThreadManager.destoryAllThreads();
        }
    }

    /**
     * Polls up to 100 times with a 50 ms sleep, so it gives up after about 5 seconds. The null it
     * then returns makes the instanceof assertion fail instead of hanging the test.
     */
    private static Object waitForCRL(String dir, String name) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            Map crls = (Map) NetSignServer.getCRLs().get(dir);
            if (crls != null && crls.get(name) != null)
                return crls.get(name);
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void loaderLogsACRLThatDoesNotParseAndStops() throws Exception
    {
        File dir = tmp.newFolder("bad");
        Files.write(new File(dir, "bad.crl").toPath(), "not a crl".getBytes());
        File log = new File(tmp.getRoot(), "crl.log");
        // logFile is a static field, so this path stays set for every later test in the same JVM.
        NetSignServer.logFile = log.getPath();
        ThreadManager.startTreads(new Runnable[] { CRLDownLoaderFactory.generateFileCRL(dir.getPath(), 50) });
        String logged = "";
        // Stops as soon as the stop message appears, or after 100 polls of 50 ms each.
        for (int i = 0; i < 100 && !logged.contains("CRL下载线程没有启动"); i++)
        {
            Thread.sleep(50);
            // The log may not exist until the loader writes its first line. It is read as UTF-8
            // because the expected stop message is in Chinese, so the test relies on the log being
            // written in that encoding.
            logged = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
        }
        // Passing the log text as the assertion message prints what was logged when the check
        // fails.
        assertTrue(logged, logged.contains("malformed") && logged.contains("CRL下载线程没有启动"));
        // A directory whose only file fails to parse must get no entry at all in the shared map.
        assertFalse(NetSignServer.getCRLs().containsKey(dir.getPath()));
    }

    @Test
    public void factoryRefusesBadParameters() throws Exception
    {
        // Taken in pairs with intervals: a null, an empty and a nonexistent directory, each with
        // an acceptable interval of 50, then a real directory with interval 0. This shows that
        // each argument alone is enough to refuse.
        String[] dirs = { null, "", DATA + "none", CRLDIR };
        int[] intervals = { 50, 50, 50, 0 };
        for (int i = 0; i < dirs.length; i++)
        {
            try
            {
                CRLDownLoaderFactory.generateFileCRL(dirs[i], intervals[i]);
                fail(dirs[i]);
            }
            catch (InvalidParameterException expected) { }
        }
    }

    @Test
    public void revokedSignerIsRefusedByDistributionPointByAllCRLsAndWhenItsCRLIsNotLoaded() throws Exception
    {
        // Loads the directory into the shared map at once, with no thread, so the map can be used
        // on the next line.
        NetSignServer.updatCRLs(CRLDIR);
        // Both values of the third TrustCerts argument must give the same refusal of the revoked
        // signer.
        String[] flags = { "0", "1" };
        for (int i = 0; i < flags.length; i++)
        {
            TrustCerts tcs = new TrustCerts(DATA + "trust", CRLDIR, flags[i]);
            NetSignImpl netSign = new NetSignImpl();
            // The unrevoked signer must pass with the same trust list and map, so the refusal that
            // follows comes from revocation and not from the setup.
            netSign.VerifySingleSignedMsg(netSign.GenerateSingleSignedMsg(PLAIN, loadPfx("signer.pfx", "123456"), false), tcs, NetSignServer.getCRLs());
            try
            {
                netSign.VerifySingleSignedMsg(netSign.GenerateSingleSignedMsg(PLAIN, loadPfx("revoked.pfx", "123456"), false), tcs, NetSignServer.getCRLs());
                fail(flags[i]);
            }
            catch (InvalidCertificateException expected)
            {
                assertEquals("-10056", expected.getMessage());
            }
        }
        // The real CRL is stored under a name that no distribution point gives. crls[0] has the
        // directory but not the expected file name, and crls[1] has nothing. Both must still
        // refuse the revoked signer with the same code, so a CRL that can't be found counts as a
        // refusal rather than a pass.
        HashMap notNamed = new HashMap();
        notNamed.put("other.crl", ((Map) NetSignServer.getCRLs().get(CRLDIR)).get("crl1.crl"));
        Hashtable[] crls = { new Hashtable(), new Hashtable() };
        crls[0].put(CRLDIR, notNamed);
        for (int i = 0; i < crls.length; i++)
        {
            NetSignImpl netSign = new NetSignImpl();
            try
            {
                netSign.VerifySingleSignedMsg(netSign.GenerateSingleSignedMsg(PLAIN, loadPfx("revoked.pfx", "123456"), false), new TrustCerts(DATA + "trust", CRLDIR, "0"), crls[i]);
                fail("CRL not loaded " + i);
            }
            catch (InvalidCertificateException expected)
            {
                assertEquals("-10056", expected.getMessage());
            }
        }
    }

    @Test
    public void readsTheDistributionPointName() throws Exception
    {
        FileInputStream in = new FileInputStream(DATA + "certs/signer.cer");
        X509Certificate cert = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in);
        in.close();
        // getExtensionValue returns the extension's DER still wrapped in an OCTET STRING, which is
        // the input the decoders below take.
        byte[] crldp = cert.getExtensionValue("2.5.29.31");
        // Three decoders, one in this package and two in netsigninterface, must agree on the name
        // from the signer's certificate.
        assertEquals("crl1", CRLDPDEC.getcrldp(crldp));
        assertEquals("crl1", com.prirarix.netpay.infosec.netsigninterface.CRLDPDEC.getcrldp(crldp));
        assertEquals("crl1", com.prirarix.netpay.infosec.netsigninterface.CRLDPNEWDEC.getcrldp(crldp));
        // Two points: a URI whose file is crl1.crl, then a directory name whose CN is crl2.
        DistributionPoint[] points = {
            new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "http://crl/crl1.crl"))), null, null),
            new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(new X500Name("CN=crl2")))), null, null) };
        // Wrapping the encoding in an OCTET STRING makes these bytes look like the output of
        // getExtensionValue.
        byte[] two = new DEROctetString(new CRLDistPoint(points).getEncoded()).getEncoded();
        // The expected result is crl2 and not crl1, so with a URI point first and a directory-name
        // point second, the decoders take the name from the CN of the directory name.
        assertEquals("crl2", com.prirarix.netpay.infosec.netsigninterface.CRLDPDEC.getcrldp(two));
        assertEquals("crl2", com.prirarix.netpay.infosec.netsigninterface.CRLDPNEWDEC.getcrldp(two));
    }
}
