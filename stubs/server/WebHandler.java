package stubs.server;

import static stubs.server.StubData.array;
import static stubs.server.StubData.num;
import static stubs.server.StubData.obj;
import static stubs.server.StubData.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the plain web pages the app opens (GET /web/{name}.html from the "pages" of
 * data.json: info, tutorial, register, ...), the invoices the account screen links to
 * (/web/invoices/{number}) and the vehicle photos the HAL3 stand-in links to
 * (/web/images/{vehicleId}.png, a plain placeholder in the vehicle's colour).
 */
final class WebHandler extends StubHandler {

    WebHandler(StubData data) {
        super(data);
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/web/".length());
        JsonObject pages = obj(data.root, "pages");
        if (path.startsWith("images/") && path.endsWith(".png")) {
            JsonObject ro = data.rentalObjectByProviderId(path.substring(7, path.length() - 4));
            if (ro != null) {
                send(ex, 200, "image/png", image(str(ro, "color")));
                return;
            }
        } else if (path.startsWith("invoices/")) {
            for (JsonElement c : array(data.root, "customers")) {
                for (JsonElement i : array(c.getAsJsonObject(), "invoices")) {
                    JsonObject invoice = i.getAsJsonObject();
                    if (path.substring(9).equals(str(invoice, "number"))) {
                        JsonObject amount = obj(invoice, "amount");
                        send(ex, 200, "text/html", html("Invoice " + str(invoice, "number"), "Date: "
                                + str(invoice, "printDate").substring(0, 10) + "<br>Amount: " + String.format("%.2f", num(amount, "amount") / 100.0)
                                + " " + str(amount, "currency")));
                        return;
                    }
                }
            }
        } else if (path.endsWith(".html") && pages != null && pages.has(path.substring(0, path.length() - 5))) {
            JsonObject page = obj(pages, path.substring(0, path.length() - 5));
            send(ex, 200, "text/html", html(str(page, "title"), str(page, "text")));
            return;
        }
        send(ex, 404, "text/html", html("Not found", path));
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** A 320x200 PNG of one solid colour (e.g. "#3366cc"). */
    private static byte[] image(String color) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color == null ? "#808080" : color));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
