/*
 * Posted to the UI thread after a download to report the saved image name.
 */
package announcement.net;

class ImageDownloadCallback implements Runnable {
    final ImageDownloadTask task;

    ImageDownloadCallback(ImageDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onSuccess(task.imageName);
        }
    }
}
