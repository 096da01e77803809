package com.galravo.events;

public interface CellListener extends GameListener.CellListener {
}
