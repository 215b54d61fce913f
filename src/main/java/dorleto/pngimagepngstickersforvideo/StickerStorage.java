/*
 * Scans the sticker folder on external storage for non-empty files whose extension is exactly
 * "png". getPngFiles returns those File objects, and getStickerJson turns the same kind of scan
 * into a JSONArray of objects with a single "Id" key. Each call rescans the folder, and a missing
 * folder yields an empty result from both methods.
 */
package dorleto.pngimagepngstickersforvideo;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads stickers from the "Dorleto PNG Stickers" folder at the root of external storage.
 */
public final class StickerStorage {

    public final JSONArray getStickerJson() throws Throwable {
        final JSONArray jsonArray=new JSONArray();
        ArrayList<File> pngfiles = new ArrayList<File>();
        String path = Environment.getExternalStorageDirectory().toString();
        File folder = new File(path + "/Dorleto PNG Stickers/");
        // listFiles returns null when the folder is missing or is not a directory, so the result
        // is then an empty array.
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                // getExtension is the text after the last dot and the comparison is
                // case-sensitive, so "a.PNG" and zero-byte files are skipped.
                if ((file.length() > 0) && (kotlin.io.FilesKt.getExtension(file).equals("png")))
                    pngfiles.add(file);
            }
            for (int j = 0; j < pngfiles.size(); j++) {
                JSONObject jsonObject = new JSONObject();
                // Splits the whole name on every dot; because only names ending in ".png" pass the
                // filter above, the split always has more than one part. Example: "cat.v2.png"
                // splits into ["cat","v2","png"], so the Id is "cat".
                List<String> forids = kotlin.text.StringsKt.split(pngfiles.get(j).getName(), new String[]{"."}, false, 0);
                if (forids.size() > 1) {
                    // Removes every "png" inside the first part as well, so "pngcat.png" gives the
                    // Id "cat".
                    String fname = kotlin.text.StringsKt.replace(forids.get(0), "png", "", false);
                    jsonObject.put("Id", fname);
                    jsonArray.put(jsonObject);
                }

            }

        }

        return jsonArray;
    }

    public final ArrayList<File> getPngFiles() throws Throwable {
        ArrayList<File> pngfiles = new ArrayList<File>();
        String path = Environment.getExternalStorageDirectory().toString();
        File folder = new File(path + "/Dorleto PNG Stickers/");
        // Unlike getStickerJson this checks exists first, but both end with an empty result when
        // the folder is absent.
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if ((file.length() > 0) && (kotlin.io.FilesKt.getExtension(file).equals("png")))
                        pngfiles.add(file);
                }

            }

        }
        return pngfiles;
    }
}
