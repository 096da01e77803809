/*
 * Shows a user's profile picture, starting with the placeholder region and swapping in the real
 * picture once it is available. The constructor starts a background thread that looks for a cached
 * file in external storage, then in local storage, and otherwise downloads the picture at the
 * requested size and saves it. In both cases the Texture is built in a runnable posted to the
 * render thread, where the picture field is replaced. An empty id or "Guest" skips loading, so the
 * placeholder stays.
 */
package com.galravo.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FacebookAvatar extends Actor {

    private TextureRegion picture;
    private final String userId;

    public FacebookAvatar(String userId, TextureRegion placeholder, final int width, final int height) {
        this.userId = userId;
        this.picture = placeholder;
        setSize(width, height);

        loadPicture(width, height);
    }

    private void loadPicture(final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!"".equals(userId) && !"Guest".equals(userId))
                    download(width, height);
            }
        }).start();
    }

    private void download(final int width, final int height) {
        // Check the app's cache first
        String cacheFileName = "MonsterBubbleCache/facebook/fb"+userId+".jpg";

        // Lookup order is the external cache path, then the plain local name; the save below picks
        // the same two places, external when available.
        FileHandle pictureFile = Gdx.files.external(cacheFileName);
        if(!pictureFile.exists())
            pictureFile = Gdx.files.local("fb"+userId+".jpg");

        if(pictureFile.exists()) {
            final FileHandle file = pictureFile;

            // A Texture needs the GL context, so it is built on the render thread through
            // postRunnable rather than on this worker thread; picture is then only written on the
            // thread that also draws it.
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    try {
                        if (file.exists()) {
                            Texture pictureTexture = new Texture(file);
                            pictureTexture.setFilter(
                                    Texture.TextureFilter.Linear,
                                    Texture.TextureFilter.Linear);
                            picture = new TextureRegion(pictureTexture);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            try {
                // The drawn width and height go into the query.
                URL url = new URL("https://graph.facebook.com/" + userId + "/"
                        + "picture?width="+width+"&height="+height);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setUseCaches(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                FileHandle fileOut;
                if(Gdx.files.isExternalStorageAvailable()) fileOut = Gdx.files.external(cacheFileName);
                else fileOut = Gdx.files.local("fb"+userId+".jpg");

                // Written beside the cache name and moved there once complete, so a download cut
                // short never stays in the cache.
                FileHandle partFile = fileOut.sibling(fileOut.name() + ".part");
                BufferedOutputStream outStream = new BufferedOutputStream(partFile.write(false));
                BufferedInputStream inputStream = new BufferedInputStream(is);
                byte[] data = new byte[16 * 1024];
                int bytesRead = 0;

                // read returns -1 at the end of the stream, which ends the loop; each chunk is up
                // to 16 KB.
                while ((bytesRead = inputStream.read(data)) > 0) {
                    outStream.write(data, 0, bytesRead);
                }

                outStream.flush();
                outStream.close();
                inputStream.close();
                partFile.moveTo(fileOut);

                final FileHandle finalFile = fileOut;
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        try {
                            if (finalFile.exists()) {
                                Texture pictureTexture = new Texture(finalFile);
                                pictureTexture.setFilter(
                                        Texture.TextureFilter.Linear,
                                        Texture.TextureFilter.Linear);
                                picture = new TextureRegion(pictureTexture);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                // Any failure in connecting, reading or writing is only printed; the placeholder
                // then stays.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a > parentAlpha ? parentAlpha : getColor().a);
        // The picture is stretched to the actor's size and rotated about its center; alpha is the
        // lower of the actor's and the parent's.
        batch.draw(picture, getX(), getY(), getWidth() / 2, getHeight() / 2, getWidth(), getHeight(), 1, 1, getRotation());
    }
}
