/*
 * Bounded producer-consumer queue of uploaded contacts. A producer puts each contact tagged with
 * the list's user id and ends with finishAdd, which enqueues a sentinel contact whose id is
 * END_ID. Consumers pull batches with takeMin or take until they meet that sentinel. Puts block
 * while 100 items wait, and an interrupted put is retried so that no contact and no end marker is
 * dropped.
 */
package com.pellezo.card.contact;

import com.pellezo.card.http.model.UploadedContact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class ContactList {
    private LinkedBlockingQueue<UploadedContact> contacts = new LinkedBlockingQueue<>(100);
    UploadedContact mEndFlag = new UploadedContact(END_ID);
    private String userId;
    private static final String END_ID = "-11102";
    private boolean finished;
    volatile int size;

    public ContactList(String userId) {
        this.userId = userId;
    }

    public void addContact(UploadedContact contact) {
        try {
            contact.setUserId(userId);
            contacts.put(contact);
        } catch (InterruptedException e) {
            e.printStackTrace();
            putAfterInterrupt(contact);
        }
    }

    public synchronized void finishAdd() {
        try {
            contacts.put(mEndFlag);
        } catch (InterruptedException e) {
            e.printStackTrace();
            putAfterInterrupt(mEndFlag);
        }
    }

    /**
     * Retries the put until it succeeds, swallowing any further interrupts, then restores the
     * thread's interrupt flag so callers can still see the interruption.
     */
    private void putAfterInterrupt(UploadedContact item) {
        while (true) {
            try {
                contacts.put(item);
                break;
            } catch (InterruptedException ignored) {
            }
        }
        Thread.currentThread().interrupt();
    }

    /**
     * Blocks until at least min contacts are gathered, draining everything queued after each take.
     * For example, with min 50 and 30 queued, the first pass yields 30 and the next pass blocks
     * for more. When the sentinel ends a batch it is removed, finished is set and the shorter
     * batch is returned, and later calls return null.
     */
    public List<UploadedContact> takeMin(int min) {
        if (finished) {
            return null;
        }
        List<UploadedContact> res = new ArrayList<>();
        while (res.size() < min) {
            try {
                UploadedContact contact = contacts.take();
                res.add(contact);
                contacts.drainTo(res);
                int sz = res.size();
                if (res.get(sz - 1).getContextId().equals(END_ID)) {
                    res.remove(sz - 1);
                    finished = true;
                    return res;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Takes at most count contacts one by one and stops early at the sentinel without adding it.
     */
    public List<UploadedContact> take(int count) {
        List<UploadedContact> res = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            try {
                UploadedContact contact = contacts.take();
                if (contact.getContextId().equals(END_ID)) {
                    return res;
                }
                res.add(contact);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
