package com.galravo.events;

public interface TouchListener extends GameListener.TouchListener {
}
