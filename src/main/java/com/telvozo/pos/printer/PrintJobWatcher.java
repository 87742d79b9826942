/*
 * Lets a thread block until a javax.print job ends. The constructor registers a listener whose
 * cancel, complete, fail and no-more-events callbacks set done and notify under the watcher's
 * lock. waitForDone waits on that same lock until done is true. Since done stays set, an end event
 * that arrives before waitForDone is not lost.
 */
package com.telvozo.pos.printer;

import javax.print.DocPrintJob;
import javax.print.attribute.Attribute;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;

class PrintJobWatcher {
    boolean done = false;

    /**
     * Build the watcher before calling print on the job so that early events reach the listener.
     */
    PrintJobWatcher(DocPrintJob job) {
        job.addPrintJobListener(new PrintJobListener() {
            public void printJobCanceled(PrintJobEvent pje) {
                System.out.println("printJobCanceled"+pje);
                allDone();
            }
            public void printJobCompleted(PrintJobEvent pje) {
                System.out.println("printJobCompleted"+pje);
                allDone();
            }

            public void printJobFailed(PrintJobEvent pje) {
                System.out.println("printJobFailed"+pje);
                allDone();
            }
            public void printJobNoMoreEvents(PrintJobEvent pje) {
                System.out.println("_________________________printJobNoMoreEvents "+pje.getPrintJob().getAttributes().toArray());
                for(Attribute attribute : pje.getPrintJob().getPrintService().getAttributes().toArray())
                  System.out.println("------------- "+attribute.getName()+" "+attribute.toString());
                allDone();
            }

            void allDone() {
                synchronized (PrintJobWatcher.this) {
                    done = true;
                   PrintJobWatcher.this.notify();
                }
            }

            // Data transfer alone does not end the wait.
            @Override
            public void printDataTransferCompleted(PrintJobEvent pje) {
                System.out.println("printDataTransferCompleted ");
                for(Attribute attribute : pje.getPrintJob().getAttributes().toArray())
                  System.out.println("------------- "+attribute.getName()+" "+attribute.toString());
            }

            @Override
            public void printJobRequiresAttention(PrintJobEvent pje) {
                System.out.println("printJobRequiresAttention ");
            }
        });
    }

    /**
     * The loop re-checks done after each wake, which covers spurious wakeups. On interrupt it
     * returns with done possibly still false, and the thread's interrupt status stays cleared.
     */
    public synchronized void waitForDone() {
        try {
            while (!done) {
                System.out.println("done "+done);
                wait();
            }
        } catch (InterruptedException e) {
        }
    }

}
