/*
 * Applies binary diffs to bundle files under a root folder, driven by two index files kept in a
 * cache folder. readPatchInfo() reads a text list and then the binary diff table that the list's
 * first line names, filling packs and patchList. Patch(filename) takes the table entries whose
 * pack number matches the number at the end of the diff file name. For each one it patches the old
 * bundle into a temp folder, moves the result over the old file and finally writes a list of the
 * patched names. Paths are joined by plain string concatenation, so cachePath and rootPath must be
 * set first and need a trailing separator.
 */
package com.callalin.maplem.module;

import android.util.Log;

import com.callalin.hpatch.HPatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class BundlePatcher {
    /**
     * Cache size passed to HPatch.patch: 256 KiB, that is 262,144 bytes.
     */
    private static final int cacheSize = 1024 * 256;
    private static final String TAG = "Patcher";
    public static final String PatchExt = ".pak";
    private static final String PatchDir = "Patch/";
    private static final String TempDir = PatchDir + "Temp/";
    private static final String DownList = "downList.patch";
    private String cachePath;
    private String rootPath;

    /**
     * packs holds the lines of the text list and patchList the diff table entries; Patch refuses
     * to run unless both are non-empty.
     */
    private final List<Pack> packs = new ArrayList<>();
    private final List<DiffInfo> patchList = new ArrayList<>();

    BundlePatcher() {
    }

    BundlePatcher SetCachePath(String cache) {
        cachePath = cache;
        return this;
    }

    BundlePatcher SetRootPath(String root) {
        rootPath = root;
        return this;
    }

    void clear() {
        packs.clear();
        patchList.clear();
    }

    /**
     * The first line is kept aside as the diff table name. Each later line is split on commas and
     * needs at least four fields: pack number, name, size and file CRC. Any extra fields are
     * ignored.
     */
    void readPatchInfo() {
        String filePath = String.format("%s%s%s", cachePath, PatchDir, DownList);
        packs.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            String header = null;

            while ((line = reader.readLine()) != null) {
                if (header == null) {
                    header = line;
                    continue;
                }

                // A malformed number throws out of the loop into the catch, so packs keeps the
                // lines read so far and the diff table is not loaded.
                String[] parts = line.split(",");
                if (parts.length < 4) {
                    Log.w(TAG, "Invalid pack line: " + line);
                    continue;
                }
                Pack pack = new Pack();
                pack.PackNo = Integer.parseUnsignedInt(parts[0]);
                pack.Name = parts[1];
                pack.Size = Integer.parseUnsignedInt(parts[2]);
                pack.FileCRC = Integer.parseUnsignedInt(parts[3]);

                packs.add(pack);
            }
            // 첫 줄은 diff 정보 파일 이름
            readPatchInfo(header);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table is little-endian: an unsigned 16-bit entry count, then that many DiffInfo records.
     * A read error partway through leaves the entries read before it in patchList.
     */
    void readPatchInfo(String filename) {
        if (packs.isEmpty()) {
            Log.w(TAG, "packs.isEmpty, skip readPatchInfo");
            return;
        }
        patchList.clear();

        String filePath = String.format("%s%s", cachePath, filename);
        try (FileInputStream input = new FileInputStream(filePath)) {
            LittleEndianDataInputStream stream = new LittleEndianDataInputStream(input);
            int count = stream.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                DiffInfo info = new DiffInfo(stream);
                patchList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is nothing to do, an error text when a patch or I/O step fails, and
     * otherwise whatever WritePackageList returns.
     */
    String Patch(String filename) {
        if (packs.isEmpty() || patchList.isEmpty()) {
            Log.w(TAG, "Patch info is empty " + packs.isEmpty() + " " + patchList.isEmpty());
            return null;
        }

        // The pack number is the last underscore-separated part once .pak is removed. For example,
        // bundle_12.pak becomes bundle_12, then [bundle, 12], giving 12.
        String[] parts = filename.replace(PatchExt, "").split("_");
        if (parts.length < 2) {
            Log.w(TAG, "Invalid diff file name: " + filename);
            return null;
        }

        int packNo;
        try {
            packNo = Integer.parseUnsignedInt(parts[parts.length - 1]);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Invalid diff file name: " + filename);
            return null;
        }

        try {
            List<String> names = new ArrayList<>();
            String tempDir = String.format("%s%s", cachePath, TempDir);
            // 임시 폴더 생성
            new File(tempDir).mkdirs();
            // An entry whose old file length differs from Old.Size is skipped without error, so
            // that file is neither patched nor listed.
            for (DiffInfo info : patchList) {
                if (info.PackNo != packNo) continue;
                String oldFile = String.format("%s%s", rootPath, info.Name);
                String newFile = String.format("%s%s%s", cachePath, TempDir, info.Name);
                // Both canonical paths must stay under their base folders, so an entry name whose
                // .. segments lead out of the root or temp folder is skipped.
                if (!isInside(rootPath, oldFile) || !isInside(tempDir, newFile)) {
                    Log.w(TAG, "Invalid diff entry name: " + info.Name);
                    continue;
                }

                String filePath = String.format("%s%s", rootPath, info.Name);
                File file = new File(filePath);
                if (info.Old.Size != file.length()) {
                    Log.d(TAG, "Old file size mismatch: " + file.length() + " != " + info.Old.Size);
                    continue;
                }

                // The first failing patch stops the loop and returns its code, entry, diff file
                // and slice; entries patched before it have already been moved into place.
                int result = Patch(oldFile, filename, newFile, info.DiffOffset, info.DiffLength);
                if (result != 0) {
                    return String.format(Locale.ENGLISH, "Patch failed [%d]\n%s,%s\n%d,%d", result, info.Name, filename, info.DiffOffset, info.DiffLength);
                }
                // Move's second argument is the temp output and its third the bundle to replace.
                // RawName, including any common. prefix, is what goes into the list.
                Move(info, newFile, oldFile);
                names.add(info.RawName);
            }

            // The list file is the diff file's last path segment, still ending in .pak, plus
            // .asset. For example, dl/data_3.pak becomes rootPath + data_3.pak.asset; both slash
            // kinds count as separators.
            int lastIndex = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
            String name = String.format(Locale.getDefault(), "%s%s%s", rootPath, (lastIndex >= 0) ? filename.substring(lastIndex + 1) : filename, ".asset");
            return AssetBundleUnPacker.WritePackageList(name, names);
        } catch (Exception e) {
            e.printStackTrace();
            return "Exception " + e.toString();
        }
    }

    /**
     * Moves the file at oldFile onto newFile only when its length equals New.Size; on a mismatch
     * the temp output stays where it is. The target is deleted first so renameTo can take its
     * place.
     */
    void Move(DiffInfo info, String oldFile, String newFile) {
        File file = new File(oldFile);
        if (info.New.Size != file.length()) {
            Log.w(TAG, "New file size mismatch: " + file.length() + " != " + info.New.Size);
            return;
        }

        File target = new File(newFile);
        target.delete();
        file.renameTo(target);
    }

    /**
     * Canonicalises both paths, resolving .. and links, then requires the target to start with the
     * base plus a separator. So /data/rootX does not count as inside /data/root. A null or empty
     * base means the current directory.
     */
    private static boolean isInside(String base, String path) throws IOException {
        String basePath = new File(base == null || base.isEmpty() ? "." : base).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Passes HPatch.patch the old file, the pack file with the slice given by offset and length,
     * the output path and the cache size; zero means success.
     */
    static int Patch(String oldFile, String patchFile, String newFile, long diffOffset, long diffLength) {
        int result = HPatch.patch(oldFile, patchFile, newFile, cacheSize, diffOffset, diffLength);
        if (result != 0) Log.w(TAG, "Patch result: " + result);
        return result;
    }

    /**
     * Size and two CRC values of one bundle version, read as unsigned 32-bit ints and kept in
     * longs so values above 2^31 stay positive.
     */
    static class BundleInfo {
        long Size;
        long CRC;
        long FileCRC;

        BundleInfo(LittleEndianDataInputStream stream) throws IOException {
            Size = stream.readUnsignedInt();
            CRC = stream.readUnsignedInt();
            FileCRC = stream.readUnsignedInt();
        }
    }

    /**
     * One table record in stream order: name, unsigned 16-bit pack number, 32-bit offset and
     * length of its slice, then the old and new BundleInfo.
     */
    static class DiffInfo {
        public final String prefix = "common.";
        String RawName;
        String Name;
        int PackNo;
        long DiffOffset;
        long DiffLength;
        BundleInfo Old;
        BundleInfo New;

        DiffInfo(LittleEndianDataInputStream stream) throws IOException {
            RawName = stream.readString();
            // A leading common. is dropped to form the file name under the root, so common.ui
            // gives ui.
            Name = RawName.startsWith(prefix) ? RawName.substring(prefix.length()) : RawName;
            PackNo = stream.readUnsignedShort();
            DiffOffset = stream.readUnsignedInt();
            DiffLength = stream.readUnsignedInt();
            Old = new BundleInfo(stream);
            New = new BundleInfo(stream);
        }
    }

    static class Pack {
        int PackNo;
        String Name;
        long Size;
        long FileCRC;
    }
}
