// Stand-in for Firebase Storage's reference (com.google.firebase:firebase-storage): a path under the storage folder
// (see FirebaseStorage), without leading or trailing "/". The work is done on the calling thread; the tasks'
// listeners run on the main looper, as play-services-tasks runs them. listAll lists the objects directly under the
// path, sorted by name; putFile copies a file: Uri's file in, getFile copies the object out, delete removes it;
// a missing object or file fails the task.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StorageReference {

    private final File folder;
    private final String path;

    StorageReference(File folder, String path) {
        this.folder = folder;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(folder, joined);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<ListResult> listAll() {
        File[] files = new File(folder, path).listFiles(File::isFile);
        List<StorageReference> items = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, Comparator.comparing(File::getName));
            for (File file : files) {
                items.add(child(file.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File object = new File(folder, path);
        try {
            object.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public FileDownloadTask getFile(File destinationFile) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            Files.copy(new File(folder, path).toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return new FileDownloadTask(source.getTask());
    }

    public Task<Void> delete() {
        try {
            Files.delete(new File(folder, path).toPath());
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
