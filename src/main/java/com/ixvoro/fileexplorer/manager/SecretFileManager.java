/*
 * Moves files into a hidden ".SecretFiles" folder on external storage and restores them, guarded
 * by a password, security question and answer. Passwords, answers and original paths are encrypted
 * through CryptoUtils with secKey. They are saved both as app settings through AppDataManager and
 * in a SecPwd.info file. That file's body is encrypted with key, which is built by joining the
 * keyParts in the order held by keyOrder. init must run first, because it sets context and loads
 * or generates secKey, key and keyOrder, and every other instance method reads these shared
 * fields. Each hidden file gets a copy carrying a "V0001" header and a sibling ".info" file with
 * its encrypted original path. restoreFile and openTempFile read that path back to rebuild or
 * preview the file.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixvoro.fileexplorer.data.SettingItem;
import com.ixvoro.fileexplorer.util.CryptoUtils;
import com.ixvoro.fileexplorer.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SecretFileManager {
    private static SecretFileManager instance = null;

    /**
     * Six fragments that loadKey, generateKey and hasPassword join in the order given by keyOrder
     * to form key.
     */
    private static final String[] keyParts = {
            "kk04R", "zNLIBM", "H7qXr", "God/R1", "tOu4U", "9gIGa"};

    private SecretFileManager(){}

    public static SecretFileManager getInstance(){
        if (instance == null)
            instance = new SecretFileManager();
        return instance;
    }

    /**
     * Six digits, each an index into keyParts; stored as the key_order setting and as the first
     * six characters of SecPwd.info.
     */
    private String keyOrder = "";
    /**
     * Used only to encrypt and decrypt the body of SecPwd.info, never file paths or passwords.
     */
    private String key = "";
    /**
     * Encrypts passwords, answers and stored paths through encryptText and decryptText; empty
     * until init or hasPassword fills it.
     */
    private String secKey = "";

    private Context context = null;
    /**
     * Cleared once SecPwd.info has been read back successfully, so the restore in hasPassword runs
     * at most once per instance.
     */
    private boolean needsMigration = true;

    private SecretFileManager.OnSecretChangedListener listener = null;

    /**
     * Skips the ".info" companions when a folder is listed, so restoreFile only restores payload
     * files and subfolders.
     */
    private FilenameFilter infoFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return !name.endsWith(".info");
        }
    };

    public interface OnSecretChangedListener {
        void onChanged();
    }

    /**
     * Writes keyOrder followed by the body encrypted with key. The password, question and answer
     * are copied as already encrypted with secKey, and secKey goes in under C# so hasPassword can
     * decrypt them later. With overwrite false an existing file is kept and true returned;
     * otherwise the result is whether the file exists after writing.
     */
    private boolean saveKeyFile(boolean overwrite) {
        String sdString = SecretFileManager.getSecretDir();
        String keyFileName = "/SecPwd.info";
        String keyFilePath = FileUtils.makePath(sdString, keyFileName);

        File checkfile = new File(keyFilePath);
        if (!overwrite && checkfile.exists())
            return true;

        ArrayList<SettingItem> keyList = AppDataManager.getInstance().getSecuritySettings(context);

        String pswd = "";
        String secQuestion = "";
        String secAnswer = "";

        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).getKey().equals("sec_question"))
                secQuestion = keyList.get(i).getValue();
            if (keyList.get(i).getKey().equals("sec_answer"))
                secAnswer = keyList.get(i).getValue();
            if (keyList.get(i).getKey().equals("password"))
                pswd = keyList.get(i).getValue();
        }

        // hasPassword cuts each value from after its three-character tag to one character before
        // the next tag, which drops the newline; C# has no newline because it runs straight into
        // E@:.
        String stream = "P@:" + pswd + "\n"
                + "Q#:" + secQuestion + "\n"
                + "A$:" + secAnswer + "\n"
                + "C#:" + secKey + "E@:";

        // If encryption throws, encrypt returns "" and the file holds only the six order digits,
        // which hasPassword rejects as shorter than seven.
        stream = encrypt(stream, key);

        String keyString = keyOrder + stream;

        writeFile(keyString.getBytes(), keyFilePath);

        return checkfile.exists();
    }

    /**
     * Returns a new array of a followed by b; a 5-byte header and a 100-byte file give 105 bytes.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c = new byte[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    public static boolean hasSecretDir() {
        String sdString = Environment.getExternalStorageDirectory().getAbsolutePath();
        String targetDirPath = sdString + "/.SecretFiles";

        File f = new File(targetDirPath);
        return f.exists();
    }

    /**
     * Drops the first prefix.length bytes without checking that they match the prefix; 105 bytes
     * minus a 5-byte header leave 100.
     */
    public static byte[] stripPrefix(byte[] fullResponse, byte[] prefix) {
        byte[] response = new byte[fullResponse.length - prefix.length];
        System.arraycopy(fullResponse, prefix.length, response, 0, response.length);
        return response;
    }

    public static String getSecretDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.SecretFiles";
    }

    /**
     * Returns the encoded ciphertext, or "" when CryptoUtils throws, so callers never see an
     * exception; src.getBytes uses the platform default charset.
     */
    private String encrypt(final String src, final String key) {
        final byte[] clear = src.getBytes();
        String value = "";
        try {
            value = CryptoUtils.encode(CryptoUtils.encrypt(clear, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Mirrors encrypt: decodes, decrypts and returns "" on any failure, which callers such as
     * hasPassword treat as content without tags.
     */
    private String decrypt(final String src, final String key) {
        String clearText = "";
        try {
            byte[] clear = CryptoUtils.decrypt(CryptoUtils.decode(src), key);
            clearText = new String(clear);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clearText;
    }


    /**
     * Appends the keyParts picked by the stored key_order digits to whatever key already holds;
     * order "305214" appends parts 3, 0, 5, 2, 1, 4. Without a key_order setting, key and keyOrder
     * stay as they are.
     */
    private String loadKey() {
        SettingItem keyOrderEntry = AppDataManager.getInstance().getSettingItem(context, "key_order");
        if (keyOrderEntry != null) {
            keyOrder = keyOrderEntry.getValue();
            for (int i = 0; i < 6; i++)
                key += keyParts[Integer.parseInt((String) keyOrder.subSequence(i, i + 1))];
        }

        return key;
    }

    /**
     * Builds a random ordering of the six parts without repeats. Each round takes a position among
     * the i digits still left, appends that part to key and its digit to result, and removes it,
     * so keyOrder ends as a permutation of 0 to 5.
     */
    private String generateKey() {
        String result = "";
        ArrayList<String> numList = new ArrayList<String>();
        numList.add("0");
        numList.add("5");
        numList.add("2");
        numList.add("1");
        numList.add("4");
        numList.add("3");

        for (int i = 6; i > 0; i--) {
            // Gives a position from 0 to i-1; a random value of 0.4567 yields 456 % 6 = 0.
            int index = (int) (Math.random() * 1000) % i;
            key += keyParts[Integer.parseInt(numList.get(index))];
            result += numList.get(index);
            numList.remove(index);
        }

        keyOrder = result;
        return result;
    }

    /**
     * Rewrites f in place with its content minus the first five bytes, the "V0001" header
     * encryptFile adds; returns null if f could not be read or written.
     */
    public File decryptFile(File f) {
        byte[] decrypted = null;
        try {
            decrypted = readFile(f);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (decrypted != null) {
            String header = "V0001";
            decrypted = stripPrefix(decrypted, header.getBytes());

            return writeFile(decrypted, f.getPath());
        } else
            return null;
    }

    /**
     * Writes a copy of f with the "V0001" header into the secret folder's subdir under a name from
     * CryptoUtils.generateKey with non-alphanumerics removed. It also writes a ".info" file
     * holding path encrypted with secKey. The source file itself is left as it is. If generateKey
     * throws, the copy keeps f's own name.
     */
    public File encryptFile(File f, String path, String subdir) {
        byte[] plaintext = null;
        try {
            plaintext = readFile(f);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (plaintext != null) {
            String header = "V0001";
            plaintext = concat(header.getBytes(), plaintext);

            String filename = f.getName();

            try {
                filename = CryptoUtils.generateKey();
                filename = filename.replaceAll("[^a-zA-Z0-9]", "");
                filename = filename.replaceAll("\\s+", "_");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String targetPath = FileUtils.makePath(getSecretDir(), subdir);
            targetPath = FileUtils.makePath(targetPath, filename);
            // The ".info" file is written even when this write fails, but then null is returned.
            File outputFile = writeFile(plaintext, targetPath);
            // Generate and store an encrypted info file
            writeFile(encryptText(path).getBytes(), targetPath + ".info");

            return outputFile;
        }
        else
            return null;
    }

    /**
     * Returns null when the content could not be written whole.
     */
    public File writeFile(byte[] content, String filePath) {
        File targetFile = null;

        BufferedOutputStream os = null;
        try {
            // FileOutputStream creates or truncates the file; if its parent folder is missing it
            // throws and the method returns null.
            targetFile = new File(filePath);
            os = new BufferedOutputStream(
                    new FileOutputStream(targetFile));
            os.write(content);
        } catch (Exception e) {
            e.printStackTrace();
            targetFile = null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close can leave buffered bytes unwritten, so this also counts as
                    // failure.
                    targetFile = null;
                }
            }
        }

        return targetFile;
    }

    /**
     * With no stored sec_key, a new secKey and keyOrder are made in memory only; setupPassword
     * persists them later. loadKey still runs first, so a stored key_order rebuilds key either
     * way.
     */
    public void init(Context context) {
        this.context = context;
        try {
            secKey = loadSecKey();
            key = loadKey();

            if (secKey.isEmpty()) {
                secKey = CryptoUtils.generateKey();
                generateKey();
            }
        }

        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(SecretFileManager.OnSecretChangedListener listener) {
        this.listener =  listener;
    }

    /**
     * Creates the secret folder if missing and encrypts the password with secKey. On first setup
     * it also saves key_order, sec_key, question and answer, while the password entry is saved
     * every time. It then rewrites SecPwd.info from the saved settings.
     */
    public void setupPassword(String password, String secQuestion, String secAnswer) {
        String sdString = Environment.getExternalStorageDirectory().getAbsolutePath();
        String targetDirPath = sdString + "/.SecretFiles";

        File targetDir =  new File(targetDirPath);
        if (!targetDir.exists()) {
            targetDir.mkdir();
        }

        String encPwd = encryptText(password);
        ArrayList<SettingItem> entries = new ArrayList<SettingItem>();

        // During the restore in hasPassword, needsMigration is already false, so this call returns
        // false and the restored order, key, question and answer are all saved.
        if (!hasPassword()) {
            String encSecQuestion = encryptText(secQuestion);
            String encSecAnswer = encryptText(secAnswer);

            // Key order, key and security question/answer are stored only when no password exists yet
            SettingItem entrySecQuestion = new SettingItem("sec_question", encSecQuestion);
            SettingItem entrySecAnswer = new SettingItem("sec_answer", encSecAnswer);

            entries.add(new SettingItem("key_order", keyOrder));
            entries.add(new SettingItem("sec_key", secKey));
            entries.add(entrySecQuestion);
            entries.add(entrySecAnswer);
        }

        SettingItem entryPwd = new SettingItem("password", encPwd);
        entries.add(entryPwd);

        AppDataManager.getInstance().saveSettings(context, entries);
        saveKeyFile(true);
    }

    /**
     * Encrypts pwd with secKey and compares it with the stored value, so a match needs encrypt to
     * give the same output for the same input and key; only the first password entry is looked at.
     */
    public boolean checkPassword(String pwd) {
        ArrayList<SettingItem> keyList = AppDataManager.getInstance().getSecuritySettings(context);
        boolean result = false;
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).getKey().equals("password")) {

                if (keyList.get(i).getValue().equals(encryptText(pwd)))
                    result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Both the question and the answer must match their stored encrypted values; a missing entry
     * counts as a mismatch.
     */
    public boolean checkSecurityAnswer(String question, String answer) {
        ArrayList<SettingItem> keyList = AppDataManager.getInstance().getSecuritySettings(context);
        boolean checkedQuestion = false;
        boolean checkedAnswer = false;
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).getKey().equals("sec_question")) {
                if (keyList.get(i).getValue().equals(encryptText(question)))
                    checkedQuestion = true;
            }
            if (keyList.get(i).getKey().equals("sec_answer")) {
                if (keyList.get(i).getValue().equals(encryptText(answer)))
                    checkedAnswer = true;
            }
        }

        if (checkedAnswer == false || checkedQuestion == false)
            return false;
        return true;
    }

    public String encryptText(String input) {
        return encrypt(input, secKey);
    }

    /**
     * Derives a name from the secKey-encrypted filename with non-alphanumerics removed and writes
     * only the ".info" file holding the encrypted path. No file content is written here; the
     * returned target path is where that content belongs.
     */
    public String moveIntoSecret(String path, String filename, String subDir) {
        String result = filename;

        try {
            result = encryptText(result);
            result = result.replaceAll("[^a-zA-Z0-9]", "");
            result = result.replaceAll("\\s+", "_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String targetPath = FileUtils.makePath(getSecretDir(), subDir);
        targetPath = FileUtils.makePath(targetPath, result);
        byte[] fPath = encryptText(path).getBytes();

        // Generate and store an encrypted info file
        writeFile(fPath, targetPath + ".info");

        return targetPath;
    }

    /**
     * An empty name returns false; otherwise true only when encryptFile wrote a copy that exists.
     */
    public boolean tryEncryptFile(String fileName, String subDir) {
        if (!fileName.isEmpty()) {
            File f = new File(fileName);
            f = encryptFile(f, fileName, subDir);
            return f != null && f.exists();
        } else
            return false;
    }

    /**
     * Reads the whole file into memory; file.length only sizes the first buffer, and reading goes
     * on until read returns zero or less. If opening fails, ins stays null, and the close error in
     * finally is swallowed so the IOException still propagates.
     */
    public byte[] readFile(File file) throws IOException {
        InputStream ins = null;
        try {
            ins = new BufferedInputStream(new FileInputStream(file));
            long size = file.length();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(size > 0 ? (int)size : 1024);
            byte[] buf = new byte[4096];
            int read;
            while ((read = ins.read(buf)) > 0) {
                buffer.write(buf, 0, read);
            }
            buffer.close();

            return buffer.toByteArray();
        } finally {
            try {
                ins.close();
            } catch (Exception ignore) {
            }
        }
    }

    public String decryptText(String input) {
        return decrypt(input, secKey);
    }

    /**
     * Returns "" when no sec_key setting exists, which init treats as a first run.
     */
    public String loadSecKey() {
        SettingItem entry = AppDataManager.getInstance().getSettingItem(context, "sec_key");

        if (entry != null)
            return entry.getValue();

        return "";
    }

    /**
     * Makes a decrypted preview under ".tmp" named after the file's original name. An existing
     * preview is reused only when its ".info", which holds the original path in plain text,
     * matches this file. Two hidden files both once named a.jpg in different folders make the
     * second call delete and rebuild the preview. Each rebuild copies the hidden file into ".tmp",
     * strips its header in place and renames it.
     */
    public String openTempFile(String path) {
        String targetDirPath = SecretFileManager.getSecretDir() + "/.tmp/";
        String originalName = readOriginalName(path);
        String fullPath = targetDirPath + FileUtils.getNameFromPath(originalName);

        boolean tempFileExists = new File(fullPath).exists();
        if (!tempFileExists) {
            String randomName = FileUtils.copyFile(path, targetDirPath);
            File f = new File(randomName);
            decryptFile(f);
            File newFile = new File(fullPath);
            f.renameTo(newFile);
            // Store .info file in /.tmp directory
            writeFile(originalName.getBytes(), fullPath + ".info");
        } else {
            String infoFileContent = "";
            try {
                infoFileContent = new String(readFile(new File(fullPath + ".info")));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Check whether or not the temp file has correct connection with encrypted file
            // If does not, remove and regenerate
            if (!infoFileContent.equals(originalName)) {
                // Delete existing wrong temp file
                File tmpFile = new File(fullPath);
                tmpFile.delete();
                String randomName = FileUtils.copyFile(path, targetDirPath);
                File f = new File(randomName);
                decryptFile(f);
                File newFile = new File(fullPath);
                f.renameTo(newFile);
                // Store .info file in /.tmp directory
                writeFile(originalName.getBytes(), fullPath + ".info");
            }
        }

        return fullPath;
    }

    /**
     * Returns null when the ".info" file cannot be read, and "" when its content cannot be
     * decrypted.
     */
    public String readOriginalName(String fullPath) {
        File f = new File(fullPath + ".info");
        String originalName = null;
        try {
            originalName = new String(readFile(f));
            originalName = decryptText(originalName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return originalName;
    }

    /**
     * Does nothing until setListener has set a listener.
     */
    public void notifyChanged() {
        if (listener != null)
            listener.onChanged();
    }

    /**
     * Returns "" when the file, or any file of a folder, could not be restored, and null otherwise.
     */
    public String restoreFile(String path) {
        // Restoring a folder means restoring each normal entry recursively, stopping at the first
        // failure, and then creating the original folder path named in its own ".info".
        File file = new File(path);
        String originalName = null;
        File srcFile = new File(path + ".info");
        try {
            originalName = new String(readFile(srcFile));
            originalName = decryptText(originalName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (file.isDirectory()) {
            File[] listFiles = file.listFiles(infoFilter);
            for (File f : listFiles) {
                if (FileUtils.isNormalFile(f.getAbsolutePath()) && "".equals(restoreFile(f.getPath())))
                    return "";
            }

            File targetDir = new File(originalName);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
        } else {
            if (originalName == null) {
                return "";
            }

            // The parent is everything before the last "/": "/sdcard/DCIM/a.jpg" gives
            // "/sdcard/DCIM".
            String parentDir = originalName.substring(0, originalName.lastIndexOf("/"));
            String targetName = FileUtils.copyFile(path, parentDir);
            if (targetName == null) {
                return "";
            }

            File f = new File(targetName);
            // The copy is removed on failure so no headered file is left in the target folder.
            if (decryptFile(f) == null) {
                f.delete();
                return "";
            }

            // In case, decrypted file path is already exist in file system,
            // It should make a duplicated name rather than overwriting
            File targetFile = new File(originalName);
            // If "/sdcard/DCIM/a.jpg" is taken, a_1.jpg, a_2.jpg and so on are tried until one is
            // free. For "/sdcard/my.dir/notes" the extension is empty, so the tries are notes_1,
            // notes_2 and so on.
            if (targetFile.exists()) {
                int index = 1;
                // The extension is the file name's own, not a dot in a folder of its path.
                String ext = FileUtils.getExtension(FileUtils.getNameFromPath(originalName));
                int dotIndex = ext.equals("") ? -1 : originalName.lastIndexOf('.');
                String suffix = "";
                if (!ext.equals(""))
                    suffix = "." + ext;

                String pathWithoutExt = originalName;
                if (dotIndex != -1) {
                    pathWithoutExt = originalName.substring(0, dotIndex);
                }

                boolean fileExist = false;
                do {
                    targetFile = new File(pathWithoutExt + "_" + index + suffix);
                    index++;
                    fileExist = targetFile.exists();
                } while (fileExist == true);
            }
            if (!f.renameTo(targetFile)) {
                f.delete();
                return "";
            }

            // Asks the media scanner to index the restored file so other apps can see it.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetFile.getPath()));
            context.sendBroadcast(scanFileIntent);
        }

        return null;
    }

    /**
     * Deletes the previews and their ".info" files in ".tmp", meaning every entry that is not
     * hidden and that FileUtils.isNormalFile accepts.
     */
    public void clearTempFiles() {
        String targetDirPath = SecretFileManager.getSecretDir();

        targetDirPath += "/.tmp";

        File targetDir = new File(targetDirPath);
        if (targetDir.exists()) {
            File[] listFiles = targetDir.listFiles();

            for (File f : listFiles) {
                if (!f.isHidden() && FileUtils.isNormalFile(f.getAbsolutePath())) {
                    f.delete();
                }
            }
        }
    }

    /**
     * With a stored password, it makes sure the secret folder exists, writes SecPwd.info if the
     * folder existed but the file does not, and returns true either way. With no password it tries
     * once per instance to rebuild the settings from SecPwd.info, deleting that file when it is
     * malformed.
     */
    public boolean hasPassword() {
        SettingItem entry = AppDataManager.getInstance().getSettingItem(context, "password");

        if (entry != null) {
            String sdString = Environment.getExternalStorageDirectory().getAbsolutePath();
            String targetDirPath = sdString + "/.SecretFiles";
            File targetDir = new File(targetDirPath);

            if (!targetDir.exists()) {
                targetDir.mkdir();
                return true;
            } else {
                saveKeyFile(false);
                return true;
            }
        } else {
            String sdString = SecretFileManager.getSecretDir();
            String keyFileName = "/SecPwd.info";
            String keyFilePath = sdString + keyFileName;
            File keyFile = new File(keyFilePath);

            boolean result = false;

            // Without a stored password, restore key and password settings from SecPwd.info;
            // this runs only once per instance
            if (keyFile.exists() && needsMigration) {
                String dsString = null;
                try {
                    byte[] content = readFile(keyFile);
                    dsString = new String(content);

                    // Fewer than seven characters means nothing follows the six order digits.
                    if (dsString.length() < 7) {
                        // Check whether length of key/pwd file is invalid (key order plus any content).
                        // If it is, delete it and return false (no password available)
                        keyFile.delete();
                        return false;
                    }

                    keyOrder = dsString.substring(0, 6);
                    key = "";
                    String temp = "";

                    for (int i = 0; i < 6; i++) {
                        temp = (String) keyOrder.subSequence(i, i + 1);
                        try {
                            int index = Integer.parseInt(temp);
                            key = key + keyParts[index];
                        } catch (NumberFormatException e) {
                            // If Number format is incorrect, it considers as a invalid key file
                            keyFile.delete();
                            return false;
                        }
                    }

                    // The rest is the encrypted body; if decrypting fails it becomes "", no tag is
                    // found and the file is deleted below.
                    dsString = dsString.substring(6);

                    dsString = decrypt(dsString, key);

                    int pIndex = dsString.indexOf("P@:");
                    int qIndex = dsString.indexOf("Q#:");
                    int aIndex = dsString.indexOf("A$:");
                    int cIndex = dsString.indexOf("C#:");
                    int eIndex = dsString.indexOf("E@:");

                    if (pIndex < 0 || qIndex < 0 || aIndex < 0 || cIndex < 0 || eIndex < 0) {
                        keyFile.delete();
                        return false;
                    }

                    // Subtracting 1 drops the newline: for "P@:xyz\nQ#:" pIndex is 0 and qIndex is
                    // 7, giving substring(3, 6) = "xyz".
                    String encPassword = dsString.substring(pIndex + 3, qIndex - 1);
                    String encSecQ = dsString.substring(qIndex + 3, aIndex - 1);
                    String encSecA = dsString.substring(aIndex + 3, cIndex - 1);
                    // secKey is restored before setupPassword so the decryptText calls below and
                    // the re-encryption inside it use the same key.
                    secKey = dsString.substring(cIndex + 3, eIndex);

                    needsMigration = false;

                    setupPassword(decryptText(encPassword), decryptText(encSecQ), decryptText(encSecA));

                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
