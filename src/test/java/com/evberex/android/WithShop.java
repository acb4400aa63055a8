package com.evberex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import shop.Shop;

/**
 * Runs the stand-in shop on a folder that the tests fill: version 7, bras a.png (40x30) and
 * b.png (50x20), panties c.png (30x60); the JVM's proxy settings point the app at it.
 */
public abstract class WithShop {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    protected static Shop shop;

    @BeforeClass
    public static void startShop() throws IOException {
        Files.write(folder.newFile("version").toPath(), "7".getBytes());
        folder.newFolder("bras");
        folder.newFolder("panties");
        picture(new File(folder.getRoot(), "bras/a.png"), 40, 30);
        picture(new File(folder.getRoot(), "bras/b.png"), 50, 20);
        picture(new File(folder.getRoot(), "panties/c.png"), 30, 60);
        shop = new Shop(0, folder.getRoot().toPath());
        proxy(shop.port());
    }

    @AfterClass
    public static void stopShop() {
        shop.stop();
    }

    @After
    public void backToTheShop() {
        proxy(shop.port());
    }

    /**
     * Points the app at a port where nothing listens.
     */
    static void unreachable() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            proxy(closed.getLocalPort());
        }
    }

    static void proxy(final int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static File picture(final File file, final int width, final int height) throws IOException {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Lets background threads and the main looper run, in short steps, until done holds. Each step
     * collects garbage, so that a callback held only weakly is lost here as on a device.
     */
    static void until(final BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            System.gc();
        }
        assertTrue(done.getAsBoolean());
    }
}
