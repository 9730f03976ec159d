/*
 * Runs one round trip of the signing library; optional arguments replace, by position, the test
 * PFX, password, message, trust directory and CRL directory. It starts a background CRL loader and
 * waits briefly for that directory's CRLs to appear in the shared NetSignServer table. It then
 * loads the key store and trust roots, signs and verifies the UTF-8 message, and finally envelopes
 * and signs it for its own certificate before opening it again.
 */
import com.prirarix.netpay.infosec.CRLDownLoaderFactory;
import com.prirarix.netpay.infosec.NetSignServer;
import com.prirarix.netpay.infosec.ThreadManager;
import com.prirarix.netpay.infosec.netsigninterface.NetSignImpl;
import com.prirarix.netpay.infosec.netsigninterface.ServerKeyStore;
import com.prirarix.netpay.infosec.netsigninterface.ServerKeyStoreFactory;
import com.prirarix.netpay.infosec.netsigninterface.util.TrustCerts;

import java.io.FileInputStream;

/**
 * 调用方的示例：启动CRL加载线程，读取PFX与信任的根证书，签名并验证，签名并做数字信封后解开并验证。
 * 参数：[PFX文件] [口令] [报文] [信任根证书目录] [CRL目录]，缺省为测试数据。
 */
public class NetSignExample {

    public static void main( String[] args ) throws Exception {
        String data = "src/test/resources/netsign/";
        String pfxFile = args.length > 0 ? args[ 0 ] : data + "signer.pfx";
        String password = args.length > 1 ? args[ 1 ] : "123456";
        String message = args.length > 2 ? args[ 2 ] : "netpay 支付报文";
        String trustDir = args.length > 3 ? args[ 3 ] : data + "trust";
        String crlDir = args.length > 4 ? args[ 4 ] : data + "crl";

        NetSignServer.logFile = "target/netsign-crl.log";
        ThreadManager.startTreads( new Runnable[] { CRLDownLoaderFactory.generateFileCRL( crlDir, 1000 ) } );
        try {
            // Polls up to 100 times at 50 ms, so for at most about five seconds, for an entry
            // keyed by crlDir, and carries on without one after that.
            for ( int i = 0; i < 100 && !NetSignServer.getCRLs().containsKey( crlDir ); i++ )
                Thread.sleep( 50 );

            FileInputStream in = new FileInputStream( pfxFile );
            ServerKeyStore pfx = ServerKeyStoreFactory.generatePKCS12ServerKeyStore( in, password.toCharArray() );
            in.close();
            TrustCerts trustCerts = new TrustCerts( trustDir, crlDir, "0" );

            NetSignImpl netSign = new NetSignImpl();
            byte[] signed = netSign.GenerateSingleSignedMsg( message.getBytes( "UTF-8" ), pfx, false );
            netSign.VerifySingleSignedMsg( signed, trustCerts, NetSignServer.getCRLs() );

            // The recipient is the first certificate of the signer's own chain, which is why the
            // same pfx can open the envelope on the next line.
            byte[] sealed = netSign.MSEnvelopedandSigned( message.getBytes( "UTF-8" ), pfx, pfx.getCertChain()[ 0 ] );
            byte[] back = netSign.MSDecrypedandVerify( sealed, pfx, trustCerts, NetSignServer.getCRLs() );

            System.out.println( "签名者：" + netSign.getSignCertInfo( 1 ) );
            System.out.println( "证书序列号：" + netSign.getSignCertInfo( 5 ) );
            System.out.println( "报文：" + new String( back, "UTF-8" ) );
        } catch ( Exception e ) {
            // Any failure is printed, not rethrown, and the finally block still stops the threads.
            System.out.println( "失败：" + e );
        } finally {
            ThreadManager.destoryAllThreads();
        }
    }
}
