package kitchen;

/** Fiscal lines printed under a ticket: the journal and the verification URL of its invoice. */
public class TicketExtPrintInfo {
    private String journal;
    private String verificationUrl;

    public String getJournal() {
        return journal;
    }

    public void setJournal(String journal) {
        this.journal = journal;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public void setVerificationUrl(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }
}
