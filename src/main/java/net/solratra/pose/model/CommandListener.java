/*
 * Receives the outcome of a voice listen task for a PoseEstimatorThread and stores it in that
 * thread's nextCommand, using RECEIVR_CONTINUE when listening fails.
 */
package net.solratra.pose.model;

/**
 * comes here to get the command user want
 */
class CommandListener implements OnListenCommandReceivedListener {
    final PoseEstimatorThread owner;
    CommandListener(PoseEstimatorThread owner){this.owner=owner;}
    @Override
    public void onDataSuccessfully(Object msg) {
        try{
            this.owner.nextCommand=(Integer)msg;
        }catch (Exception e){
        }
    }
    @Override
    public void onDataFailed() {
        this.owner.nextCommand=PoseEstimatorThread.RECEIVR_CONTINUE;
    }
}
