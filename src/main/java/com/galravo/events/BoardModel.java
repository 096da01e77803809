package com.galravo.events;

public class BoardModel extends BubbleBoard {
}
