package bre;

/**
 * Driver interface that feeds external input events in and runs composition rounds.
 */
public interface BerpElvinShell
{
	//Passes in an external message input event
public void receiveMessage(String receivedMessage);

//Sends the behavior tree information
public void sendBehaviorTreeInfo();

//starts the entire execution process off
public void elvinRun();

//executes one round of composition
public void elvinRunOneStep(String externalMessage);
}
