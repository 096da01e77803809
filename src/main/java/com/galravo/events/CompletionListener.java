package com.galravo.events;

public interface CompletionListener extends GameListener.CompletionListener {
}
