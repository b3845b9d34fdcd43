/*
 * Bundles an order, a schedule and two seat graphs from one JSON object. Each part is built only
 * if its key holds an object, and is otherwise left null. The schedule here is read from the top
 * level, separately from any schedule nested inside the order.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Ticket extends JData {

    public Order order;
    public Schedule schedule;
    public SeatGraph seat_graph;
    public StaticSeatGraph static_seat_graph;

    public Ticket() {}

    public Ticket(JSONObject data) {
        super(data);

        JSONObject order = this.data.optJSONObject("order");
        this.order = order != null ? new Order(order) : null;

        JSONObject schedule = this.data.optJSONObject("schedule");
        this.schedule = schedule != null ? new Schedule(schedule) : null;

        // seat_graph reads its rows from "sold_seat_ids", while static_seat_graph reads them from
        // "seat_ids" along with a version. Both hand out Seats for a position.
        JSONObject seat_graph = this.data.optJSONObject("seat_graph");
        this.seat_graph = seat_graph != null ? new SeatGraph(seat_graph) : null;

        JSONObject static_seat_graph = this.data.optJSONObject("static_seat_graph");
        this.static_seat_graph = static_seat_graph != null ? new StaticSeatGraph(static_seat_graph) : null;
    }

    /**
     * With only an order present, the output ends "Schedule=[null], SeatGraph=[null],
     * StaticSeatGraph=[null] <". Each present part embeds its own "> ... <" text.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Ticket");

        builder.append(" : ");

        builder.append("Order=");
        builder.append("[");
        builder.append(order != null ? order.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("Schedule=");
        builder.append("[");
        builder.append(schedule != null ? schedule.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("SeatGraph=");
        builder.append("[");
        builder.append(seat_graph != null ? seat_graph.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("StaticSeatGraph=");
        builder.append("[");
        builder.append(static_seat_graph != null ? static_seat_graph.toString() : "null");
        builder.append("]");

        builder.append(" <");

        return builder.toString();
    }
}
