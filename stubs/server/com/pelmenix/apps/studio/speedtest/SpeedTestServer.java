// Stand-in for the remote FTP speed test server that the app reaches as speedtest.tele2.net (see
// stubs/hosts): Apache FtpServer on 127.0.0.1 port 21, anonymous login, a 2MB.zip of 2,097,152
// bytes at the top and a writable upload/ folder, in a temporary folder. Test-side only.
package com.pelmenix.apps.studio.speedtest;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class SpeedTestServer implements Closeable {

    public final File root;
    public final File uploads;
    private final FtpServer server;
    private final UserManager users;

    /**
     * Without the download file, the server refuses the download as a missing file.
     */
    public SpeedTestServer(boolean serveDownload) throws IOException, FtpException {
        root = Files.createTempDirectory("speedtest-ftp").toFile();
        uploads = new File(root, "upload");
        uploads.mkdir();
        if (serveDownload) {
            try (RandomAccessFile download = new RandomAccessFile(new File(root, "2MB.zip"), "rw")) {
                download.setLength(2097152);
            }
        }
        users = new PropertiesUserManagerFactory().createUserManager();
        refuseUploads(false);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    /** From the next login on, uploads are refused as the user's lacking write permission, or allowed. */
    public void refuseUploads(boolean refuse) throws FtpException {
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(root.getAbsolutePath());
        anonymous.setAuthorities(refuse ? Collections.emptyList() : Collections.singletonList(new WritePermission()));
        users.save(anonymous);
    }

    @Override
    public void close() throws IOException {
        server.stop();
        try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
