/*
 * Unpacks bundled unit archives from assets to external storage on a background thread. For each
 * pair it builds the book folder under PEP/BiaoRi. It skips the unit when the unit's folder
 * already holds enough entries, and otherwise checks free space before extracting the asset zip
 * into the book folder. onPostExecute forwards to onUnzipFinished, which subclasses can override
 * to react when the work ends.
 */
package app.download;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class UnzipTask extends AsyncTask<Void, Void, Void> {
    private String TAG = "UnitUnZipAsyncTask";
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Each pair is {unit folder and asset name, book folder}.
        String[][] bookAndUnits = {{"book1-unit1", "book1"}};

        for (String[] bu : bookAndUnits) {
            String sdDir = Environment.getExternalStorageDirectory().getPath() + "/PEP/BiaoRi/" + bu[1];
            Logger.log("sdDir..." + sdDir);
            // The unit's folder, e.g. ".../BiaoRi/book1/book1-unit1".
            File file = new File(sdDir, bu[0]);
            // Unpacking is skipped when that directory exists and holds at least 4 entries.
            boolean alreadyUnpacked = file.exists() && file.isDirectory() && (FileUtils.getFileCount(file) >= 4);
            if (!alreadyUnpacked) {
                
                Logger.log(TAG,"UnitUnZipAsyncTask execute..." + sdDir);
                // 解压
                String assetFilePath = "zip_file/" + bu[0] + ".pep";
                // The archive goes into the book folder, while the skip check looks at the unit
                // folder inside it.
                unzipFile(assetFilePath, sdDir);
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    protected void onUnzipFinished(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onUnzipFinished(aVoid);
    }

    /**
     * Returns false when space is short, the size is unknown, or any exception occurs; an
     * exception is printed.
     */
    private boolean unzipFile(String assetFilePath, String targetDir) {
        boolean result = false;
        try {
            if (hasEnoughSpace(assetFilePath)) {
                result = ZipUtils.unzipAsset(assetFilePath, targetDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否有足够的存储空间
     *
     * @return 有/没有
     */
    private boolean hasEnoughSpace(String assetFilePath) throws IOException {
        long hasSpace = FileUtils.getAvailableSpace();// 可以用的空间
        long assetZipSize = ZipUtils.getAssetZipSize(assetFilePath);

        if(assetZipSize == -1){
            return false;
        }else{
            // More than twice the reported zip size must be free; for example, a 100 MB size needs
            // over 200 MB available.
            long diff = hasSpace - 2 * assetZipSize;
            return diff > 0;
        }

    }


    private void release() {
    }

}
